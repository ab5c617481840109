package nl.chess.syrira.pvm.service.workingdir.encrypt;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * The input archive, opened for reading. It also tells where it lies, for the log.
 */
public class SecureZipFile extends ZipFile {

	private final File file;

	public SecureZipFile(File file) throws IOException {
		super(file);
		this.file = file;
	}

	public String getAbsolutePath() {
		return file.getAbsolutePath();
	}
}
