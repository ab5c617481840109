/*
 * Builds a pseudonym tagged with a configurable prefix from a citizen service number. A null
 * number, one failing ElevenProof or all zeros gives the prefix with an empty value. Otherwise one
 * leading space becomes a zero and ten spaces are appended.
 */
package nl.syrira.pvm.core.domain.impl;

import nl.syrira.core.domain.Pseudonym;
import nl.syrira.core.domain.PseudonymImpl;
import nl.syrira.pvm.core.validation.impl.ElevenProof;

public class CitizenServiceNumberPseudonymFactory extends NameNormalizer {
	
	public static final String DEFAULT_PSEUDONYM_PREFIX = "OS0B";
	
	private String pseudonymPrefix;
	
	public CitizenServiceNumberPseudonymFactory() {
		this(DEFAULT_PSEUDONYM_PREFIX);
	}
	
	public CitizenServiceNumberPseudonymFactory(String pseudonymPrefix) {
		this.pseudonymPrefix = pseudonymPrefix;
	}
	
	public Pseudonym create(String citizenServiceNumber) {
		if (citizenServiceNumber == null) {
			return createEmptyPseudonym();
		}
		// The check sees the raw input, before any leading space is replaced.
		if (!ElevenProof.isValid(citizenServiceNumber)) {
			return createEmptyPseudonym();
		}
		if (citizenServiceNumber.equals("000000000")) {
			return createEmptyPseudonym();
		}
		// For example, " 12345678" that passes the checks becomes "012345678" followed by ten
		// spaces.
		return new PseudonymImpl(pseudonymPrefix, replaceFirstSpaceByZero(citizenServiceNumber) + NameNormalizer.TEN_SPACE);
	}
	
	private Pseudonym createEmptyPseudonym() {
		return new PseudonymImpl(pseudonymPrefix, "");
	}

	private String replaceFirstSpaceByZero(String citizenServiceNumber) {
		if (citizenServiceNumber.startsWith(" ")) {
			return "0" + citizenServiceNumber.substring(1);
		} 
		return citizenServiceNumber;
	}
	
}
