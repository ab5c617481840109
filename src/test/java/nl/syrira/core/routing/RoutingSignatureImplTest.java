/*
 * Signs routing data with the demo sender's key and verifies it through the JCA against the
 * sender's certificate, then checks that changing only the destination makes the same signature
 * fail.
 */
package nl.syrira.core.routing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;

import nl.syrira.core.crypto.CmsTestSupport;
import nl.syrira.core.crypto.Keystore;

import org.junit.jupiter.api.Test;

class RoutingSignatureImplTest {

	@Test
	void signatureVerifiesWithTheKeystoreCertificateOverTheRoutingData() throws Exception {
		Keystore keystore = CmsTestSupport.SENDER;
		String data = RoutingSignatureImpl.getRoutingData("idz", "delivery.zip", "drm", "ab12", "1.0");
		String signature = new RoutingSignatureImpl(keystore.getPrivateKey()).computeSignature(data);

		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(keystore.getCertificate());
		verifier.update(data.getBytes(StandardCharsets.UTF_8));
		assertTrue(verifier.verify(Base64.getDecoder().decode(signature)));

		// Calling initVerify again resets the verifier, so the second check starts from fresh data
		// instead of appending to the first.
		verifier.initVerify(keystore.getCertificate());
		// Only the destination differs, "drm" against "other", which shows that field is covered
		// by the signature.
		verifier.update(RoutingSignatureImpl.getRoutingData("idz", "delivery.zip", "other", "ab12", "1.0").getBytes(StandardCharsets.UTF_8));
		assertFalse(verifier.verify(Base64.getDecoder().decode(signature)));
	}
}
