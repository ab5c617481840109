/*
 * Holds a person's reference and pseudonym list exactly as passed in; the list is stored and
 * returned as the same object, so later changes to it show through the getters.
 */
package nl.syrira.core.domain;

import java.util.List;

public class PersonImpl implements Person {

	private final String referenceId;
	private final List<Pseudonym> pseudonyms;

	public PersonImpl(String referenceId, List<Pseudonym> pseudonyms) {
		this.referenceId = referenceId;
		this.pseudonyms = pseudonyms;
	}

	@Override
	public String getReferenceId() {
		return referenceId;
	}

	@Override
	public List<Pseudonym> getPseudonyms() {
		return pseudonyms;
	}
}
