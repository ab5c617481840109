package nl.syrira.core.crypto.impl;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import nl.syrira.core.crypto.Keystore;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Signs what is written (CMS SignedData, content encapsulated) with the keystore's key and
 * certificate, and envelopes the signed data for every recipient (CMS EnvelopedData), as it
 * streams. The encryption algorithm is named as in {@link CMSAlgorithm}, e.g. "AES256_CBC"; the
 * signature algorithm as in JCA, e.g. "SHA256withRSA".
 */
public class CmsSecuredOutputStream extends FilterOutputStream {

	private final OutputStream target;
	private final OutputStream envelopedStream;
	private boolean closed;

	public CmsSecuredOutputStream(OutputStream target, Keystore keystore, X509Certificate[] recipients,
			String encryptionAlgorithm, String signatureAlgorithm) {
		super(target);
		this.target = target;
		try {
			CMSEnvelopedDataStreamGenerator envelopedGenerator = new CMSEnvelopedDataStreamGenerator();
			for (X509Certificate recipient : recipients) {
				envelopedGenerator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient));
			}
			ASN1ObjectIdentifier algorithm = (ASN1ObjectIdentifier) CMSAlgorithm.class.getField(encryptionAlgorithm).get(null);
			envelopedStream = envelopedGenerator.open(target, new JceCMSContentEncryptorBuilder(algorithm).build());

			CMSSignedDataStreamGenerator signedGenerator = new CMSSignedDataStreamGenerator();
			signedGenerator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
					.build(new JcaContentSignerBuilder(signatureAlgorithm).build(keystore.getPrivateKey()), keystore.getCertificate()));
			out = signedGenerator.open(envelopedStream, true);
		} catch (Exception e) {
			throw new IllegalStateException("Unable to set up CMS encryption: " + e.getMessage(), e);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	/**
	 * Finishes the signed data, then the enveloped data, then closes the wrapped stream. A second
	 * call does nothing.
	 */
	@Override
	public void close() throws IOException {
		if (closed) {
			return;
		}
		closed = true;
		try {
			out.close();
			envelopedStream.close();
		} finally {
			target.close();
		}
	}
}
