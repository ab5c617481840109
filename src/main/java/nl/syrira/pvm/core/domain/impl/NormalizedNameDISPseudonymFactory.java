package nl.syrira.pvm.core.domain.impl;

import nl.syrira.core.domain.Pseudonym;
import nl.syrira.core.domain.PseudonymImpl;

public class NormalizedNameDISPseudonymFactory {

	public static final String DEFAULT_NAME = "OS0N";
	private static final int LENGTH_NAME=8;

	private String pseudonymName;
	
	public NormalizedNameDISPseudonymFactory() {
		this(DEFAULT_NAME);
	}
	
	public NormalizedNameDISPseudonymFactory(String name) {
		this.pseudonymName = name;
	}
	
	/**
	 *
	 * @param name		- Full name of the patient including prefixes, prepositions and initials. 
	 * @param femaleGender	- whether the patient is female
	 * @param birthDate	- birthdate of the patient
	 * @param genderCode
	 * @param initial		- first given name or first initial.
	 * @return	mapping of pseudonymName to normalized name (8 positions)+birthdate+gender code+initial(1 position)+ten spaces
	 */
	public Pseudonym create(String name, boolean femaleGender, String birthDate, int genderCode, String initial) {
		StringBuffer sb = new StringBuffer();
		//get normalized name of 8 positions and pad with spaces
		String normalizedValue = new NameNormalizer().normalize(name, femaleGender);
		// Computed before truncation, so for a longer name it is negative and no padding is added.
		int spaces=LENGTH_NAME-normalizedValue.length();

		if (normalizedValue.length()>LENGTH_NAME) {
			//only take the first x characters
			normalizedValue=normalizedValue.substring(0, LENGTH_NAME);
		} 
		sb.append(normalizedValue);
		for (int i=0;i<spaces;i++) {
			sb.append(' ');   
		}
		String normalizedInitial = normalizeInitial(initial);
		// For "van der Berg", gender code 2 and initial "jan" the value is "BERG    ", the
		// birthDate, "2", "J" and ten spaces. With an 8-character birthDate that makes 28
		// characters, and neither birthDate nor genderCode width is checked.
		sb.append(birthDate);
		sb.append(genderCode);
		sb.append(normalizedInitial);
		sb.append(NameNormalizer.TEN_SPACE);

		return new PseudonymImpl(pseudonymName, sb.toString());
	}
	
	private static String normalizeInitial(String initial) {
		String normalizedValue;
		// Null or empty gives one space, keeping the initial one position wide.
		if (initial != null && initial.length() > 0) {
			normalizedValue = initial.substring(0,1).toUpperCase();
		} else {
			normalizedValue = " ";
		}
		return normalizedValue;
	}
	
}
