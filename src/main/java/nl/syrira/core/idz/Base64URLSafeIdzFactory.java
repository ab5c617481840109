package nl.syrira.core.idz;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * Makes the identifier (idz) of one delivery: a digest of the file name and random bytes, Base64
 * URL-safe without padding, so that it can stand in file names.
 */
public class Base64URLSafeIdzFactory {

	private static final int RANDOM_BYTES = 16;
	private static final int IDZ_BYTES = 18;

	private final SecureRandom random = new SecureRandom();

	public String of(String fileName) {
		byte[] salt = new byte[RANDOM_BYTES];
		random.nextBytes(salt);
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(fileName.getBytes(StandardCharsets.UTF_8));
			byte[] hash = digest.digest(salt);
			return Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOf(hash, IDZ_BYTES));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
