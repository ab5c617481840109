/*
 * Builds the string parameters for multipart creation. The context supplies the idz, the file name
 * and the destinations, the security config supplies the sender, and a routing signature is
 * computed over the same values. Notification properties from the context are copied in last. Both
 * setters must be called before createParameters, or it fails or puts a null format.
 */
package nl.syrira.domains.generic.pvm.tasks;

import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import nl.chess.syrira.pvm.service.workingdir.encrypt.SessionCipherStreams;
import nl.syrira.core.crypto.PvmSecurityConfig;
import nl.syrira.core.routing.RoutingSignature;
import nl.syrira.core.routing.RoutingSignatureImpl;
import nl.syrira.core.util.securityutil.CertificateUtil;
import nl.syrira.pvm.core.io.InputContainer;
import nl.syrira.pvm.core.tasks.PvmTaskContext;
import nl.syrira.pvm.core.tasks.impl.CreateMultipartsTask;

public class PvgCreateMultipartsTask extends CreateMultipartsTask {

    /**
     * Shared formatter giving local time to the second, with no time zone and no milliseconds.
     */
    private static final DateFormat IVZ_DATE_FORMAT = 
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    
    private PvmSecurityConfig securityConfig;
    
    private String transportMessageVersion;
    
	public void setPvmSecurityConfig(PvmSecurityConfig config) {
		securityConfig = config;
	}
	
    @Override
	protected Map<String, String> createParameters(PvmTaskContext context) throws NoSuchAlgorithmException, CertificateEncodingException {
    	Map<String, String> parameters = new HashMap<String, String>();
    	// The signing certificate is used only for its SHA-1 fingerprint in the routing data. The
    	// sender parameter comes from the separate client certificate.
    	Certificate certificate = securityConfig.getSigningKeystore().getCertificate();
    	RoutingSignature routingSignature = 
    		new RoutingSignatureImpl(securityConfig.getSigningKeystore().getPrivateKey());

        
        InputContainer inputContainer = context.getInputContainer();
        parameters.put("idz", context.getIdz());
        parameters.put("created", IVZ_DATE_FORMAT.format(getCurrentDate()));
        // The stripped name is both published and signed, so the signature covers the name the
        // receiver sees.
        String fileNameAtDRM = SessionCipherStreams.removeEncryptedExtension(inputContainer.getName());
		parameters.put("filename", fileNameAtDRM);
		// Names are joined with commas and no spaces, so {A,B} becomes "A,B". The signature is
		// built from this same joined string.
		parameters.put("destination", String.join(",", context.getDestinationNames()));
		parameters.put("sender", securityConfig.getClientCertificate().getSubjectX500Principal().toString());
		parameters.put("format", transportMessageVersion);
		parameters.put("routingSignature", routingSignature.computeSignature(RoutingSignatureImpl.getRoutingData(context.getIdz(), 
				fileNameAtDRM, 
				String.join(",", context.getDestinationNames()),
				CertificateUtil.fingerprintSHA1(certificate),
				transportMessageVersion
				)));
		
        // These entries are added after the fixed keys, so a property named, for example, "idz"
        // replaces the value set above. Defaults of the Properties object are included.
        Properties notificationProperties = context.getNotificationProperties();
        for (Iterator i = notificationProperties.stringPropertyNames().iterator() ; i.hasNext() ; ) {
        	String propertyName = (String)i.next();
        	parameters.put(propertyName, notificationProperties.getProperty(propertyName));
        }
     	return parameters;

	}

	/**
	 * Package-private source of the creation time. It returns the current time on each call.
	 */
	Date getCurrentDate()
    {
        return
            new Date();
    }

	public void setTransportMessageVersion(String transportMessageVersion) {
		this.transportMessageVersion = transportMessageVersion;
	}
    
}
