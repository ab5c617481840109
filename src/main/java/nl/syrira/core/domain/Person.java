package nl.syrira.core.domain;

import java.util.List;

/**
 * A person of a delivery: the sender's reference and the person's pseudonyms.
 */
public interface Person {

	String getReferenceId();

	List<Pseudonym> getPseudonyms();
}
