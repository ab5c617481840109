/*
 * Builds the routing data string and signs it with SHA256withRSA using the private key given at
 * construction, returning the signature in standard Base64. getRoutingData joins idz, file name,
 * destination, fingerprint and format with "|", so a receiver must rebuild exactly that string, in
 * that order, to verify.
 */
package nl.syrira.core.routing;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

public class RoutingSignatureImpl implements RoutingSignature {

	/**
	 * A verifier must use this same algorithm name; the test checks the signature with it.
	 */
	public static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	private static final String SEPARATOR = "|";

	private final PrivateKey privateKey;

	public RoutingSignatureImpl(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	/**
	 * The signed routing data: the five values in this order, joined by "|".
	 */
	public static String getRoutingData(String idz, String filename, String destination,
			String signingCertificateFingerprint, String format) {
		return String.join(SEPARATOR, idz, filename, destination, signingCertificateFingerprint, format);
	}

	@Override
	public String computeSignature(String data) {
		try {
			// A new Signature on each call, so calls on one instance share no signing state.
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initSign(privateKey);
			// The data is signed as UTF-8 bytes, so a verifier must encode the string the same
			// way.
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Unable to sign the routing data: " + e.getMessage(), e);
		}
	}
}
