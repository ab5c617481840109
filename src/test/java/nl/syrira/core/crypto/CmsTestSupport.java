/*
 * Gives tests three demo keystores and a helper that undoes what CmsSecuredOutputStream writes: it
 * unwraps the enveloped data for one recipient, parses the signed data inside, reads its content
 * and verifies the first signer against the demo sender's certificate. The keystores load when the
 * class is first used; a missing file or wrong password is only logged and leaves a keystore
 * uninitialized, so such a failure shows up later as null keys.
 */
package nl.syrira.core.crypto;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSSignedDataParser;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * The demo keys of stubs/, and the receiving side of what pvg encrypts.
 */
public final class CmsTestSupport {

	public static final Keystore SENDER = demoKeystore("sender");
	public static final Keystore CMT = demoKeystore("cmt");
	public static final Keystore DRM = demoKeystore("drm");

	private CmsTestSupport() {
	}

	private static Keystore demoKeystore(String name) {
		// The path is relative to the working directory, so tests must run where the stubs
		// directory lies.
		return new Keystore(new File("stubs", name + ".p12"), "changeit");
	}

	/**
	 * Opens signed and enveloped data with the recipient's key, and checks that the demo sender
	 * signed it.
	 */
	public static byte[] open(byte[] cms, Keystore recipient) throws Exception {
		// Picks the recipient entry that matches this recipient's certificate, then decrypts with
		// its private key.
		RecipientInformation info = new CMSEnvelopedDataParser(cms).getRecipientInfos()
				.get(new JceKeyTransRecipientId(recipient.getCertificate()));
		CMSSignedDataParser signed = new CMSSignedDataParser(new JcaDigestCalculatorProviderBuilder().build(),
				info.getContentStream(new JceKeyTransEnvelopedRecipient(recipient.getPrivateKey())).getContentStream());
		// The content is read in full before verify, since the parser computes the digest while
		// the content streams past.
		byte[] content = signed.getSignedContent().getContentStream().readAllBytes();
		// Only the first signer is checked.
		SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
		assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(SENDER.getCertificate())), "signature");
		return content;
	}
}
