package nl.chess.syrira.pvm.service.workingdir.encrypt;

public final class SessionCipherStreams {

	/**
	 * The extension that encrypted working files carry.
	 */
	public static final String ENCRYPTED_EXTENSION = ".enc";

	private SessionCipherStreams() {
	}

	/**
	 * "data.zip.enc" gives "data.zip"; a name without the extension comes back as it is.
	 */
	public static String removeEncryptedExtension(String name) {
		if (name.endsWith(ENCRYPTED_EXTENSION)) {
			return name.substring(0, name.length() - ENCRYPTED_EXTENSION.length());
		}
		return name;
	}
}
