package nl.syrira.core.crypto.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;

import nl.syrira.core.crypto.Keystore;

import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.Test;

class CmsSecuredOutputStreamTest {

	static final Keystore SENDER = demoKeystore("sender");
	static final Keystore CMT = demoKeystore("cmt");
	static final Keystore DRM = demoKeystore("drm");

	static Keystore demoKeystore(String name) {
		return new Keystore(new File("stubs", name + ".p12"), "changeit");
	}

	/**
	 * Opens what a CmsSecuredOutputStream wrote with the recipient's key, and checks the sender's
	 * signature on it.
	 */
	static byte[] open(byte[] cms, Keystore recipient, X509Certificate sender) throws Exception {
		RecipientInformation info = new CMSEnvelopedDataParser(cms).getRecipientInfos()
				.get(new JceKeyTransRecipientId(recipient.getCertificate()));
		CMSSignedDataParser signed = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().build(),
				info.getContentStream(new JceKeyTransEnvelopedRecipient(recipient.getPrivateKey())).getContentStream());
		byte[] content = signed.getSignedContent().getContentStream().readAllBytes();
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(sender)), "signature");
		return content;
	}

	@Test
	void writtenDataOpensForEveryRecipientAndVerifiesWithTheSender() throws Exception {
		byte[] data = "reference;pseudonym\n".repeat(1000).getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		try (OutputStream out = new CmsSecuredOutputStream(target, SENDER,
				new X509Certificate[] { CMT.getCertificate(), DRM.getCertificate() }, "AES256_CBC", "SHA256withRSA")) {
			out.write(data);
		}
		assertArrayEquals(data, open(target.toByteArray(), CMT, SENDER.getCertificate()));
		assertArrayEquals(data, open(target.toByteArray(), DRM, SENDER.getCertificate()));
	}
}
