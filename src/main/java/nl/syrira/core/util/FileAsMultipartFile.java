/*
 * Presents a file on disk as a MultipartFile. Size and emptiness come from the file's current
 * length, and getBytes, getInputStream and transferTo read the file each time they are called, so
 * the part can be read more than once and always shows the file as it is at that moment.
 */
package nl.syrira.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * A part over a file, with the file's name as file name. Each getInputStream opens the file anew.
 */
public class FileAsMultipartFile implements MultipartFile {

	private final String name;
	private final File file;
	private final String contentType;

	public FileAsMultipartFile(String name, File file, String contentType) {
		this.name = name;
		this.file = file;
		this.contentType = contentType;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getOriginalFilename() {
		// The file name without its directories, e.g. "delivery.zip"; the part's form name is the
		// separate name field.
		return file.getName();
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public boolean isEmpty() {
		// A missing file also has length 0, so it counts as empty here.
		return file.length() == 0;
	}

	@Override
	public long getSize() {
		return file.length();
	}

	@Override
	public byte[] getBytes() throws IOException {
		return Files.readAllBytes(file.toPath());
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// The caller owns the new stream and must close it.
		return new FileInputStream(file);
	}

	@Override
	public void transferTo(File dest) throws IOException {
		// Copies rather than moves, so the source file stays in place.
		FileUtils.copyFile(file, dest);
	}

	@Override
	public String toString() {
		return "FileAsMultipartFile{name=" + name + ", file=" + file + "}";
	}
}
