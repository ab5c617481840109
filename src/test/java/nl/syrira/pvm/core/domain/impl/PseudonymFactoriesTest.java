/*
 * Checks the outputs of two pseudonym factories: one pads a nine-digit number or empties it, the
 * other builds a fixed-width key from surname, birth date, gender digit and initial.
 */
package nl.syrira.pvm.core.domain.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import nl.syrira.core.domain.Pseudonym;

import org.junit.jupiter.api.Test;

class PseudonymFactoriesTest {

	private static final String TEN_SPACES = "          ";

	@Test
	void citizenServiceNumberIsPaddedOrEmptied() {
		CitizenServiceNumberPseudonymFactory factory = new CitizenServiceNumberPseudonymFactory();

		assertPseudonym("OS0B", "111222333" + TEN_SPACES, factory.create("111222333"));
		// A leading space comes back as a zero, which keeps the value nine digits long.
		assertPseudonym("OS0B", "012345672" + TEN_SPACES, factory.create(" 12345672"));
		// A number the factory rejects, all zeros and null each give an empty value rather than an
		// exception.
		assertPseudonym("OS0B", "", factory.create("123456789"));
		assertPseudonym("OS0B", "", factory.create("000000000"));
		assertPseudonym("OS0B", "", factory.create(null));
	}

	@Test
	void nameIsNormalisedToEightPositionsFollowedByBirthDateGenderAndInitial() {
		NormalizedNameDISPseudonymFactory factory = new NormalizedNameDISPseudonymFactory();

		// Prefix words are dropped, the surname is upper-cased and padded to eight places, and the
		// initial is upper-cased; a null initial leaves a space.
		assertPseudonym("OS0N", "BERG    198001012J" + TEN_SPACES, factory.create("van der Berg", false, "19800101", 2, "jan"));
		assertPseudonym("OS0N", "PIETERS 198001011 " + TEN_SPACES, factory.create("Van J. Pieters", false, "19800101", 1, null));
		// With the flag true only the part after the hyphen is kept; with false the hyphen becomes
		// a space and the name is cut at eight, as with Schoonderwoerd.
		assertPseudonym("OS0N", "VRIES   198001012M" + TEN_SPACES, factory.create("Jansen-de Vries", true, "19800101", 2, "m"));
		assertPseudonym("OS0N", "JANSEN D198001011M" + TEN_SPACES, factory.create("Jansen-de Vries", false, "19800101", 1, "m"));
		assertPseudonym("OS0N", "SCHOONDE198001011A" + TEN_SPACES, factory.create("Schoonderwoerd", false, "19800101", 1, "a"));
		assertPseudonym("OS0N", "BYL     198001011E" + TEN_SPACES, factory.create("Bijl", false, "19800101", 1, "e"));
		assertPseudonym("OS0N", "O NEIL  198001011A" + TEN_SPACES, factory.create("O'Neil", false, "19800101", 1, "a"));
		assertPseudonym("OS0N", "CAFE    198001011A" + TEN_SPACES, factory.create("Café", false, "19800101", 1, "a"));
		assertPseudonym("OS0N", "MULLER  198001011A" + TEN_SPACES, factory.create("Müller", false, "19800101", 1, "a"));
	}

	private static void assertPseudonym(String name, String value, Pseudonym pseudonym) {
		// The brackets make trailing spaces visible in a failure message that shows name and value
		// together.
		assertEquals(name + "=[" + value + "]", pseudonym.getName() + "=[" + pseudonym.getValue() + "]");
	}
}
