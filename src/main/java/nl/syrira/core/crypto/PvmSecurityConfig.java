package nl.syrira.core.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * The keys and certificates of the sender and its recipients, and the CMS algorithms used for
 * them. Certificates are read from their files when they are asked for.
 */
public class PvmSecurityConfig {

	private Keystore signingKeystore;
	private File cmtCertificate;
	private File destinationCertificates;
	private String encryptionAlgorithm;
	private String signatureAlgorithm;

	public Keystore getSigningKeystore() {
		return signingKeystore;
	}

	/**
	 * The certificate that identifies the sender: the signing keystore's own.
	 */
	public X509Certificate getClientCertificate() {
		return signingKeystore.getCertificate();
	}

	/**
	 * The key manager's certificate.
	 */
	public X509Certificate getCmtCertificate() {
		return readCertificate(cmtCertificate);
	}

	/**
	 * The certificate of the named destination, read as "name.crt" from the certificate directory.
	 */
	public X509Certificate getDestinationCertificate(String destinationName) {
		return readCertificate(new File(destinationCertificates, destinationName + ".crt"));
	}

	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	public String getSignatureAlgorithm() {
		return signatureAlgorithm;
	}

	private static X509Certificate readCertificate(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("Unable to read certificate " + file + ": " + e.getMessage(), e);
		}
	}

	public void setSigningKeystore(Keystore signingKeystore) {
		this.signingKeystore = signingKeystore;
	}

	public void setCmtCertificate(File cmtCertificate) {
		this.cmtCertificate = cmtCertificate;
	}

	public void setDestinationCertificates(File destinationCertificates) {
		this.destinationCertificates = destinationCertificates;
	}

	public void setEncryptionAlgorithm(String encryptionAlgorithm) {
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this.signatureAlgorithm = signatureAlgorithm;
	}
}
