package nl.syrira.core.domain;

/**
 * One pseudonym of a person: an optional name (such as the factory prefix "OS0B") and its value.
 */
public interface Pseudonym {

	String getName();

	String getValue();
}
