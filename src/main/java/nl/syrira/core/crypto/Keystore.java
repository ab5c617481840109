package nl.syrira.core.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The sender's PKCS#12 keystore and its key entry. A file that can't be read, or a wrong password,
 * is logged and leaves the keystore uninitialized instead of failing.
 */
public class Keystore {

	private static final Logger LOGGER = LoggerFactory.getLogger(Keystore.class);

	private final char[] password;
	private KeyStore keyStore;
	private PrivateKey privateKey;
	private X509Certificate certificate;

	public Keystore(File file, String password) {
		this.password = password.toCharArray();
		try (InputStream in = new FileInputStream(file)) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, this.password);
			for (String alias : Collections.list(store.aliases())) {
				if (store.isKeyEntry(alias)) {
					privateKey = (PrivateKey) store.getKey(alias, this.password);
					certificate = (X509Certificate) store.getCertificate(alias);
					keyStore = store;
					return;
				}
			}
			LOGGER.error("Keystore {} holds no key entry", file);
		} catch (Exception e) {
			LOGGER.error("Keystore {} could not be loaded: {}", file, e.getMessage());
		}
	}

	public boolean isInitialized() {
		return keyStore != null;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	/**
	 * The loaded store and its password, for presenting the key in a TLS handshake.
	 */
	public KeyStore getKeyStore() {
		return keyStore;
	}

	public char[] getPassword() {
		return password;
	}
}
