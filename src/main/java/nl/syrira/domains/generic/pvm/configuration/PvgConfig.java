package nl.syrira.domains.generic.pvm.configuration;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Supplies what the PVG needs to build a task context: the input file, the properties, and the
 * destination names. isValid should be checked before the other getters are relied on.
 */
public interface PvgConfig {

	/**
	 * Returns whether the parsed configuration is valid.
	 * @return {@code true} if the configuration is valid; {@code false} otherwise
	 */
	boolean isValid();

	/**
	 * Returns the {@link File} that needs to be processed by the PVG.
	 * @return the input {@link File}
	 */
	File getInputFile();

	/**
	 * Returns the properties related to the PVG that are read from a {@code .properties} file.
	 * 
	 * @return the properties
	 * @throws IOException if an error occurs when reading from the input stream or if specified .properties file not found.
	 */
	Properties getPvgProperties() throws IOException;

	/**
	 * Retrieves the names of the destinations for the PVG.
	 * @return the value of the property {@code pvg.destination} split at commas, or null when the arguments could not
	 * be parsed
	 */
	String[] getDestinationNames();

}
