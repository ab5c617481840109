/*
 * Sends a payload through CmsSecuredOutputStream for two recipients and checks that each can
 * decrypt the same bytes and that the sender's signature verifies.
 */
package nl.syrira.core.crypto.impl;

import static nl.syrira.core.crypto.CmsTestSupport.CMT;
import static nl.syrira.core.crypto.CmsTestSupport.DRM;
import static nl.syrira.core.crypto.CmsTestSupport.SENDER;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import nl.syrira.core.crypto.CmsTestSupport;

import org.junit.jupiter.api.Test;

class CmsSecuredOutputStreamTest {

	@Test
	void writtenDataOpensForEveryRecipientAndVerifiesWithTheSender() throws Exception {
		// 1000 repeats of a 20-byte line give 20,000 bytes, so the data spans many cipher blocks.
		byte[] data = "reference;pseudonym\n".repeat(1000).getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		// Closing the stream finishes both CMS layers; reading target before the close would give
		// incomplete data.
		try (OutputStream out = new CmsSecuredOutputStream(target, SENDER,
				new X509Certificate[] { CMT.getCertificate(), DRM.getCertificate() }, "AES256_CBC", "SHA256withRSA")) {
			out.write(data);
		}
		// Both recipients get their own key entry in one envelope, so the same output opens for
		// each.
		assertArrayEquals(data, CmsTestSupport.open(target.toByteArray(), CMT));
		assertArrayEquals(data, CmsTestSupport.open(target.toByteArray(), DRM));
	}
}
