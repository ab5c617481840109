/*
 * Checks that the configurer with decryption switched on turns an ENC(...) value into its plain
 * text and passes a value without that form through unchanged.
 */
package nl.chess.syrira.pvm.service.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.junit.jupiter.api.Test;

/**
 * Needs PVG_MASTER_PASSWORD in the environment; the build sets it for the tests.
 */
class PasswordDecryptingPropertyPlaceholderConfigurerTest {

	@Test
	void encryptedValueIsDecryptedAndPlainValueKept() {
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		// The same master password the configurer reads, so a value encrypted here decrypts there.
		encryptor.setPassword(System.getenv("PVG_MASTER_PASSWORD"));
		PasswordDecryptingPropertyPlaceholderConfigurer configurer = new PasswordDecryptingPropertyPlaceholderConfigurer(true);

		assertEquals("changeit", configurer.convert("pvg.p12password", "ENC(" + encryptor.encrypt("changeit") + ")"));
		assertEquals("changeit", configurer.convert("pvg.p12password", "changeit"));
	}
}
