/*
 * Configures the container factory with one file-name pattern mapped to a container class, then
 * checks that a matching file yields that class and a non-matching one is refused.
 */
package nl.syrira.pvm.core.io.impl;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Map;

import nl.syrira.domains.generic.pvm.io.PvgInputContainer;
import nl.syrira.pvm.core.io.UnsupportedSpecificationException;

import org.junit.jupiter.api.Test;

class InputContainerFactoryImplTest {

	@Test
	void containerIsChosenByFileNameAndAnUnknownNameIsRefused() throws Exception {
		InputContainerFactoryImpl factory = new InputContainerFactoryImpl();
		factory.setSpecRegExesAndType(Map.of(".*\\.zip", PvgInputContainer.class.getName()));

		assertInstanceOf(PvgInputContainer.class, factory.createContainerFor(new File("in/delivery.zip")));
		// The pattern must cover the whole name, so a trailing .txt is enough to refuse it, and
		// the exception message must name the file.
		UnsupportedSpecificationException refused = assertThrows(UnsupportedSpecificationException.class,
				() -> factory.createContainerFor(new File("in/delivery.zip.txt")));
		assertTrue(refused.getMessage().contains("delivery.zip.txt"), refused.getMessage());
	}
}
