package nl.syrira.domains.generic.pvm.configuration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * Wrapper and helper functions that wrap the {@code org.apache.commons.cli} CLI (Command line interface) API. 
 * The class makes it easy to retrieve the relevant arguments which the end user can pass to the PVG.
 */
@Configurable
public class CommandLinePvgConfig implements PvgConfig {

	private static final String MSG_PREFIX = "cmd.";

	private static final String KEY_INPUTFILE = "inputfile";
	private static final String PVG_PROPERTIES_FILE = "pvgPropertiesFile";
	private static final String KEY_P12_PASSWORD = "p12password";
	private static final String KEY_PROXY_PASSWORD = "proxypassword";

	private static final int HELP_WIDTH = 80;
	private static final int LEFT_PAD = 1;
	private static final int DESC_PAD = 3;
	private static final String PVG_PROPERTIES_FILENAME = "pvg.properties";

	private final Options options = new Options();

	private boolean valid;
	private File inputFile;
	private String pvgPropertiesFileLocation;
	private String[] destinationNames;
	private String p12Password;
	private String proxyPassword;

	/**
	 * Constructs a new command line PVG configuration with support for the arguments relevant to the PVG.
	 */
	public CommandLinePvgConfig() {
		this.options.addOption( Option.builder( KEY_P12_PASSWORD ).argName( KEY_P12_PASSWORD ).hasArg().required( false )
			.desc( getMessage( KEY_P12_PASSWORD )).build() );

		this.options.addOption( Option.builder( KEY_PROXY_PASSWORD ).argName( KEY_PROXY_PASSWORD ).hasArg().required( false )
			.desc( getMessage( KEY_PROXY_PASSWORD ) ).build() );

		// inputfile is the only required option. Leaving it out raises a ParseException, which
		// marks the configuration invalid and prints the usage.
		this.options.addOption( Option.builder( KEY_INPUTFILE ).argName( KEY_INPUTFILE ).hasArg().required()
			.desc( getMessage( KEY_INPUTFILE ) ).build() );

		this.options.addOption( Option.builder( PVG_PROPERTIES_FILE ).argName( PVG_PROPERTIES_FILE ).hasArg().required( false )
			.desc( getMessage( PVG_PROPERTIES_FILE ) ).build() );
	}

	/**
	 * Parses the given {@code args} for configuration values.
	 * 
	 * @param args the command line arguments. If they cannot be parsed, the configuration becomes invalid and the usage is printed.
	 */
	public void parse( String[] args ) {
		DefaultParser parser = new DefaultParser();
		PrintWriter helpWriter = getHelpWriter();
		try {
			CommandLine commandLine = parser.parse( this.options, args );
			this.inputFile = new File( commandLine.getOptionValue( KEY_INPUTFILE ) );
			this.pvgPropertiesFileLocation = convertWindowsSlashes( commandLine.getOptionValue( PVG_PROPERTIES_FILE, "." ) );
			this.p12Password = commandLine.getOptionValue(KEY_P12_PASSWORD);
			this.proxyPassword = commandLine.getOptionValue(KEY_PROXY_PASSWORD);

		    // Validity only checks that the input file exists. A missing properties file or
		    // pvg.destination fails in init with an exception rather than marking the
		    // configuration invalid.
		    this.valid = this.inputFile.exists();
			init();
		} catch ( ParseException e ) {
			this.valid = false;
			new HelpFormatter().printHelp( helpWriter, HELP_WIDTH, "pvg", StringUtils.EMPTY, this.options,
										   LEFT_PAD, DESC_PAD, StringUtils.EMPTY, true );

		}
	}

	private String convertWindowsSlashes(String path) {
		// The regex matches a single backslash, so "C:\pvg\conf" becomes "C:/pvg/conf".
		return path.replaceAll("\\\\", "/");
	}

	private void init() {
		Properties pvgProperties = getPvgProperties();
		// Whitespace around commas is dropped, so "a , b,c" gives ["a", "b", "c"]. The
		// property must be present.
		this.destinationNames = pvgProperties.getProperty( "pvg.destination" ).split( "\\s*,\\s*" );
	}

	/**
	 * Autoflush is on so the usage appears immediately. It is protected so the output can be
	 * redirected.
	 */
	protected PrintWriter getHelpWriter() {
		return new PrintWriter( System.out, true );
	}

	private String getMessage( String fieldname ) {
		return Messages.getMessage( MSG_PREFIX + fieldname );
	}

	@Override
	public boolean isValid() {
		return this.valid;
	}

	@Override
	public File getInputFile() {
		return this.inputFile;
	}

	public String getPvgPropertiesFileLocation() {
		return this.pvgPropertiesFileLocation;
	}

	@Override
	public Properties getPvgProperties() {
		// This is a fresh Properties read from disk on every call, so callers may change it.
		Properties properties = loadPvgProperties(this.pvgPropertiesFileLocation);

		// Now override some of the properties with values passed through the command line
		if (StringUtils.isNoneBlank(this.p12Password)) {
			properties.setProperty("pvg.p12password", this.p12Password);
		}
		// The command line wins over the file, and "" stands in when neither gives a proxy password.
		properties.setProperty("http.proxyPassword", Objects.requireNonNullElse(this.proxyPassword, properties.getProperty("http.proxyPassword", "")));

		return properties;
	}

	@Override
	public String[] getDestinationNames() {
		return this.destinationNames;
	}

	private Properties loadPvgProperties(String directory) {
		Properties properties = new Properties();
		// Without -pvgPropertiesFile the directory is ".", the working directory. A missing file
		// surfaces as a RuntimeException.
		File file = new File( directory, PVG_PROPERTIES_FILENAME );
		try ( InputStream in = FileUtils.openInputStream( file ) ) {
			properties.load( in );
		} catch ( IOException e ) {
			throw new RuntimeException( e.getMessage(), e );
		}

        return properties;
    }
}
