package nl.syrira.pvm.core.io.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.zip.ZipEntry;

import nl.chess.syrira.pvm.service.workingdir.encrypt.SecureZipFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A base class for implementations of an InputContainer having a ZIP file as
 * source. It also stores the pseudonimizable file for future use.
 */
public abstract class AbstractZipFileInputContainer extends AbstractFileInputContainer {

	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractZipFileInputContainer.class);

	/**
	 * The ZIP file.
	 */
	private SecureZipFile zipFile;

	/**
	 * The "pseudonimizable" file that is in the ZIP file.
	 */
	private final String pseudonimizableFile;

	/**
	 * Constructs a new AbstractZipFileInputContainer with the specified file as
	 * source.
	 *
	 * @param zipFile The ZIP file.
	 * @param pseudonimizableFile The file with the data to be pseudonimized.
	 */
	public AbstractZipFileInputContainer(File zipFile, String pseudonimizableFile) {
		super(zipFile);
		this.pseudonimizableFile = pseudonimizableFile;
	}

	/**
	 * Returns the pseudonimizable file that is stored in the ZIP file.
	 *
	 * @return The pseudonimizable file. Cannot be {@code null}.
	 */
	public String getPseudonimizableFile() {
		return pseudonimizableFile;
	}

	/**
	 * Opened lazily on the first call and reused afterwards, so close has nothing to release if no
	 * entry was ever read.
	 */
	public SecureZipFile getSecureZipFile() throws IOException {
		if (zipFile == null) {
			zipFile = new SecureZipFile(getFile());
		}
		return zipFile;
	}

	/**
	 * Whether the ZIP file contains an entry with the specified name.
	 *
	 * @param name The name of the entry.
	 * @return {@code true} if the entry exists, {@code false} otherwise.
	 */
	public boolean containsResource(String name) {
		try {
			return getSecureZipFile().getEntry(name) != null;
		} catch (IOException e) {
			// Rethrown unchecked, so callers cannot tell a missing entry from an unreadable
			// archive.
			throw new RuntimeException(e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Reader createPersonReader() throws IOException {
		SecureZipFile secureZipFile = getSecureZipFile();
		LOGGER.debug("Creating PersonReader for entry {} in zipfile {}", pseudonimizableFile,
				secureZipFile.getAbsolutePath());
		ZipEntry zipEntry = secureZipFile.getEntry(pseudonimizableFile);
		if (zipEntry == null) {
			// Returns null rather than throwing when the archive lacks the pseudonymizable entry.
			return null;
		}
		InputStream zipEntryStream = zipFile.getInputStream(zipEntry);
		// Decodes with the platform default charset. The entry stream stays open until the reader
		// is closed.
		return new InputStreamReader(zipEntryStream);
	}

	@Override
	public void close() {
		// Nothing to close when the archive was never opened.
		if (zipFile == null) {
			return;
		}
		try {
			zipFile.close();
		} catch (IOException ioe) {
			throw new RuntimeException("Unable to close ZIP input container.", ioe);
		}
	}
}
