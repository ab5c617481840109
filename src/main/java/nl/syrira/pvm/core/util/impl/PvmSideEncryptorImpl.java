package nl.syrira.pvm.core.util.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import nl.syrira.core.crypto.PvmSecurityConfig;
import nl.syrira.core.crypto.impl.CmsSecuredOutputStream;
import nl.syrira.pvm.core.util.PvmSideEncryptor;

/**
 * Every stream is wrapped in a CmsSecuredOutputStream with the config's signing keystore and
 * algorithms.
 */
public class PvmSideEncryptorImpl implements PvmSideEncryptor {
    private PvmSecurityConfig pvmSecurityConfig;

    public PvmSideEncryptorImpl(PvmSecurityConfig pvmSecurityConfig) {
        this.pvmSecurityConfig = pvmSecurityConfig;
    }

    @Override
    public OutputStream encryptForCmt(OutputStream streamToWrap) {
        // The only recipient is the CMT certificate.
        return secureOutputStream(streamToWrap, pvmSecurityConfig.getCmtCertificate());
    }

    @Override
    public OutputStream encryptForDrm(OutputStream streamToWrap, String[] destinationNames) {
        // There is one recipient certificate per destination name, in the same order.
        return secureOutputStream(streamToWrap, destinationNames);

    }

    /**
     * this method returns an encrypted stream of provided  {@link InputStream}
     * whenever its data is being read, it will also be copied with the given encryption on a different thread
     * @param inputStream The inputstream to encrypt, it also be passed on encrypted to the returned {@link InputStream}
     * @param destinationNames recipient names for the syrira header
     * @return The {@link InputStream} that will receive the (lazily calculated) encrypted data
     */
    @Override
    public InputStream encryptForDrm(InputStream inputStream, final String[] destinationNames) {
        try {
            // wrapIntoProcessingStream runs inside this constructor, so it can use only the
            // captured destinationNames and not fields of this anonymous class.
            ProcessingPipe encryptionPipe = new ProcessingPipe(inputStream) {
                @Override
                public OutputStream wrapIntoProcessingStream(OutputStream outputStreamToWrap) {
                    // This resolves to the enclosing OutputStream overload, so it is not
                    // recursion.
                    return encryptForDrm(outputStreamToWrap, destinationNames);
                }
            };
            encryptionPipe.startProcessing();
            // The stream is returned at once, and encryption happens on the copy thread as the
            // caller reads.
            return encryptionPipe.getEndOfPipeStream();
        } catch (IOException ioe) {
             // Pipe setup errors are wrapped because the interface method declares no checked
             // exceptions.
             throw new RuntimeException(ioe);
        }
    }

    private OutputStream secureOutputStream(OutputStream streamToWrap, String... destinationNames) {
        // An empty names array gives zero recipients.
        X509Certificate[] recipients = new X509Certificate[destinationNames.length];
        for (int i = 0; i < destinationNames.length; ++i) {
            recipients[i] = pvmSecurityConfig.getDestinationCertificate(destinationNames[i]);
        }
        return secureOutputStream(streamToWrap, recipients);
    }

    private OutputStream secureOutputStream(OutputStream streamToWrap, X509Certificate... recipients) {
        return new CmsSecuredOutputStream(streamToWrap,
                pvmSecurityConfig.getSigningKeystore(),
                recipients,
                pvmSecurityConfig.getEncryptionAlgorithm(),
                pvmSecurityConfig.getSignatureAlgorithm());
    }
}
