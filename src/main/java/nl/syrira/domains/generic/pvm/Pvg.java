/*
 * Runs one PVG pass from the command line: it parses and checks the arguments, passes the working
 * directory and decrypted passwords to Spring as system properties, builds the standalone XML
 * context, checks its keystore bean and then hands over to the context's own "pvg" bean. That bean
 * turns the configuration into a task context and runs its main task. The task context holds input
 * and output containers, an id derived from the input file name, and the notification properties.
 * The outcome becomes a process exit code of 0, 1 or 3.
 */
package nl.syrira.domains.generic.pvm;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.chess.syrira.pvm.service.config.PasswordDecryptingPropertyPlaceholderConfigurer;
import nl.syrira.core.crypto.Keystore;
import nl.syrira.core.idz.Base64URLSafeIdzFactory;
import nl.syrira.core.marshalling.StreamingMarshaller;
import nl.syrira.domains.generic.pvm.configuration.CommandLinePvgConfig;
import nl.syrira.domains.generic.pvm.configuration.Messages;
import nl.syrira.domains.generic.pvm.configuration.PvgConfig;
import nl.syrira.domains.generic.pvm.io.PvgInputContainer;
import nl.syrira.domains.generic.pvm.io.PvgOutputContainer;
import nl.syrira.pvm.core.io.OutputContainer;
import nl.syrira.pvm.core.reporting.impl.ReportImpl;
import nl.syrira.pvm.core.tasks.PvmTaskContext;
import nl.syrira.pvm.core.tasks.PvmTaskContextImpl;
import nl.syrira.pvm.core.tasks.Task;
import nl.syrira.pvm.core.util.PvmSideEncryptor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.GenericXmlApplicationContext;

public class Pvg {

	/**
	 * Exit codes: 0 when the task succeeds and the file was sent; 1 when it succeeds without
	 * sending or when execute catches an exception; 3 for invalid arguments, an unusable keystore
	 * or a task that returns false.
	 */
	private static final int EXITCODE_OK             = 0;
	private static final int EXITCODE_OK_BUT_NOT_SEND= 1;
	private static final int EXITCODE_ERROR          = 3;

	private static final String BEAN_ID_KEYSTORE = "keystore";

    private static final Logger          LOGGER  = LoggerFactory.getLogger( Pvg.class );

    private Task                         mainTask;
    private PvmSideEncryptor             pvmSideEncryptor;
    private StreamingMarshaller          streamingMarshaller;

    /**
     * Copied into every task context built by createPvmTaskContext.
     */
    private boolean                      userWantsTheFileToBeSend;

    private File outputDirectory;
    /**
     * Set through setNotificationPropertyPattern and has no default, so it must be set before
     * execute, which reads it without a null check.
     */
    private Pattern notificationPropertyPattern;

    public static void main( String[] args ) {
    	// System.exit is reached only when goPVG returns; a RuntimeException that goPVG rethrows
    	// propagates out of main instead.
    	int exitCode = goPVG(args);
    	System.exit(exitCode);
    }

	public static int goPVG( String[] args ) {
		if ( LOGGER.isDebugEnabled() ) {
			LOGGER.debug( "Loading application context" );
		}

		CommandLinePvgConfig configuration = new CommandLinePvgConfig();
		configuration.parse( args );
		// Invalid means the arguments did not parse or the input file does not exist; this return
		// comes before any system property is set or any context is built.
		if ( !configuration.isValid() ) {
			LOGGER.info("Ongeldige argumenten...");
			return Pvg.EXITCODE_ERROR;
		}

    	String p12passwordKey = "pvg.p12password";
    	String proxypasswordKey = "http.proxyPassword";

    	// Runs before the context is loaded, and both password properties are cleared just after
    	// refresh, so they sit in the system properties only while the context is built.
    	addSystemPropertiesOverrides(configuration, p12passwordKey, proxypasswordKey );

        try {
            // Leaving this block closes the context, so pvg.execute must finish inside it; the
            // early keystore return also closes it.
            try(GenericXmlApplicationContext ctx = new GenericXmlApplicationContext()) {
                // Load context
                ctx.setValidating(false);
                ctx.load( "classpath:META-INF/pvg-applicationcontext-main-standalone.xml" );
                ctx.refresh();

                // Cleanup system properties
                System.clearProperty(p12passwordKey);
                System.clearProperty(proxypasswordKey);

				Keystore keystore = (Keystore) ctx.getBean(Pvg.BEAN_ID_KEYSTORE);
				if (keystore == null || ! keystore.isInitialized()) {
					LOGGER.info("Keystore was not properly initialized");
					return Pvg.EXITCODE_ERROR;
				}

                LOGGER.info( Messages.getMessage("application.title") );
                Pvg pvg = (Pvg)ctx.getBean("pvg");

                return pvg.execute(configuration);
            }
        }
        catch ( RuntimeException ex ) {
            LOGGER.error( ex.getMessage(), ex );
            // Logged here and rethrown unchanged to the caller.
            throw ex;
        }
	}


	/**
	 * The settings are read once, with the command-line overrides applied. The proxy password is
	 * never null, because it defaults to "". The p12 password is "" when neither the file nor the
	 * command line gives one, so the keystore then stays uninitialized.
	 */
	private static void addSystemPropertiesOverrides(CommandLinePvgConfig configuration, String p12passwordKey,
			String proxypasswordKey) {
		// Pass the working directory and the decrypted passwords on as system properties
    	System.setProperty("pvg.working.dir", configuration.getPvgPropertiesFileLocation());

    	Properties pvgProperties = configuration.getPvgProperties();
    	String pw = pvgProperties.getProperty(p12passwordKey, "");
        PasswordDecryptingPropertyPlaceholderConfigurer encryptionConverter = new PasswordDecryptingPropertyPlaceholderConfigurer(true);

        System.setProperty(p12passwordKey, encryptionConverter.convert(p12passwordKey, pw));

        pw = pvgProperties.getProperty(proxypasswordKey);
    	System.setProperty(proxypasswordKey, encryptionConverter.convert(proxypasswordKey, pw));
    	LOGGER.debug("Adding {} and passwords to system properties", configuration.getPvgPropertiesFileLocation() );
	}

    public File getOutputDirectory() {
        return outputDirectory;
    }

    public void setOutputDirectory( File outputDirectory ) {
        this.outputDirectory = outputDirectory;
    }

    public void setUserWantsTheFileToBeSend( boolean userWantsTheFileToBeSend ) {
        this.userWantsTheFileToBeSend = userWantsTheFileToBeSend;
    }

    public void setPvmSideEncryptor( PvmSideEncryptor pvmSideEncryptor ) {
        this.pvmSideEncryptor = pvmSideEncryptor;
    }

    public void setStreamingMarshaller( StreamingMarshaller streamingMarshaller ) {
        this.streamingMarshaller = streamingMarshaller;
    }

    public void setMainTask( Task mainTask ) {
        this.mainTask = mainTask;
    }

    /**
     * Builds a fresh task context on each call and reads the send flag from that same context
     * after the main task returns, so a task that returns true with getSendOk false yields 1.
     */
    public int execute( PvgConfig config ) {
        int result = EXITCODE_OK;
        try {
            PvmTaskContext context = createPvmTaskContext( config );
            if ( LOGGER.isDebugEnabled() ) {
                LOGGER.debug( "Executing" );
            }
            if ( ! mainTask.execute( context ) ) {
                result = EXITCODE_ERROR;
            } else {
            	// Return exit code depending on whether the file was send.
                result = context.getSendOk() ? EXITCODE_OK : EXITCODE_OK_BUT_NOT_SEND;

            }
        } catch ( Exception ex ) {
            LOGGER.error( "Error during processing: {}", ex.getMessage(), ex );
            // Any exception, from building the context or from the task, yields 1, the same code
            // as a completed but unsent run.
            result = EXITCODE_OK_BUT_NOT_SEND;
        }
        return result;
    }

    /**
     * Keeps only properties whose whole name matches the pattern, since matches() anchors at both
     * ends, and trims their values; with pattern "mail\\..*", "mail.to" is copied but "x.mail.to"
     * is not. Empty input gives an empty result.
     */
    private Properties getNotificationProperties( Properties pvgProperties ) {
        Properties properties = new Properties();

        for ( String propertyName : pvgProperties.stringPropertyNames() ) {
            Matcher matcher = notificationPropertyPattern.matcher( propertyName );
            if ( matcher.matches() ) {
                properties.put( propertyName, pvgProperties.getProperty( propertyName ).trim() );
            }
        }
        return properties;
    }

    private PvmTaskContext createPvmTaskContext( PvgConfig config ) throws IOException {
        File inputFile = config.getInputFile();
        LOGGER.info( "Processing file: {} ({} bytes)", inputFile.getAbsolutePath(), inputFile.length() );
        // The id comes from the input file's name alone; it is passed to the output container and
        // the task context and labels the log lines.
        String idz = new Base64URLSafeIdzFactory().of( inputFile.getName() );
        LOGGER.debug( "Creating output container for {}", idz );
        OutputContainer outputContainer = new PvgOutputContainer( 
        		outputDirectory,
        		idz,
        		inputFile,
        		pvmSideEncryptor,
        		streamingMarshaller,
        		config.getDestinationNames() );

        LOGGER.debug( "Creating input container for {}", idz );
        PvgInputContainer inputContainer = new PvgInputContainer( inputFile );

        PvmTaskContext context = new PvmTaskContextImpl( idz,
                                                        inputContainer,
                                                        outputContainer,
                                                        getNotificationProperties( config.getPvgProperties() ),
                                                        config.getDestinationNames() );
        context.setUserWantsTheFileToBeSend( userWantsTheFileToBeSend );
        context.setReport( new ReportImpl() );

        LOGGER.info( "Finished creating context for {}", idz );
        return context;
    }

    /**
     * Compiled at once, so an invalid expression fails with PatternSyntaxException when the setter
     * is called rather than during execute.
     */
    public void setNotificationPropertyPattern( String notificationPropertyPattern ) {
        this.notificationPropertyPattern = Pattern.compile( notificationPropertyPattern );
    }
}
