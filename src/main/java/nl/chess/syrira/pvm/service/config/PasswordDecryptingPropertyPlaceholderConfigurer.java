package nl.chess.syrira.pvm.service.config;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.properties.PropertyValueEncryptionUtils;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * Loads the settings and decrypts every value written as ENC(...) with jasypt, the password taken
 * from the environment variable PVG_MASTER_PASSWORD. Other values are left as they are.
 */
@SuppressWarnings("deprecation")
public class PasswordDecryptingPropertyPlaceholderConfigurer extends PropertyPlaceholderConfigurer {

	public static final String MASTER_PASSWORD_VARIABLE = "PVG_MASTER_PASSWORD";

	private final boolean decryptPasswords;

	public PasswordDecryptingPropertyPlaceholderConfigurer(boolean decryptPasswords) {
		this.decryptPasswords = decryptPasswords;
	}

	/**
	 * The conversion that is applied to the loaded settings, for a value read elsewhere.
	 */
	public String convert(String propertyName, String propertyValue) {
		return convertProperty(propertyName, propertyValue);
	}

	@Override
	protected String convertPropertyValue(String originalValue) {
		if (!decryptPasswords || !PropertyValueEncryptionUtils.isEncryptedValue(originalValue)) {
			return originalValue;
		}
		StandardPBEStringEncryptor encryptor = new StandardPBEStringEncryptor();
		encryptor.setPassword(System.getenv(MASTER_PASSWORD_VARIABLE));
		return PropertyValueEncryptionUtils.decrypt(originalValue, encryptor);
	}
}
