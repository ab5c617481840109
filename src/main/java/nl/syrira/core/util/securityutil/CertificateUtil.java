/*
 * Computes a certificate fingerprint: SHA-1 over the certificate's encoded form, written as 40
 * lower-case hex characters, two per digest byte, with no separators.
 */
package nl.syrira.core.util.securityutil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.HexFormat;

public final class CertificateUtil {

	private CertificateUtil() {
	}

	/**
	 * The SHA-1 digest of the encoded certificate, in lower-case hex.
	 */
	public static String fingerprintSHA1(Certificate certificate) throws NoSuchAlgorithmException, CertificateEncodingException {
		return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()));
	}
}
