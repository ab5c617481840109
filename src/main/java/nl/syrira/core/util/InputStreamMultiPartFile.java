/*
 * Wraps a stream that can be read once as a MultipartFile, with a fixed octet-stream content type
 * and its name used as file name as well. getBytes, getInputStream and transferTo all use the same
 * stream, so only the first of them sees all the data and later calls get whatever is left.
 */
package nl.syrira.core.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * A part over a stream that can be read once: application/octet-stream, with its name as file
 * name.
 */
public class InputStreamMultiPartFile implements MultipartFile {

	public static final String CONTENT_TYPE = "application/octet-stream";

	private final String name;
	private final InputStream inputStream;
	private final long size;

	/**
	 * A stream of unknown size.
	 */
	public InputStreamMultiPartFile(String name, InputStream inputStream) {
		// -1 marks an unknown size; isEmpty is then false even if the stream holds no bytes.
		this(name, inputStream, -1);
	}

	public InputStreamMultiPartFile(String name, InputStream inputStream, long size) {
		this.name = name;
		this.inputStream = inputStream;
		this.size = size;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getOriginalFilename() {
		return name;
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE;
	}

	@Override
	public boolean isEmpty() {
		// Only a declared size of 0 counts as empty; the stream itself is not checked.
		return size == 0;
	}

	@Override
	public long getSize() {
		return size;
	}

	@Override
	public byte[] getBytes() throws IOException {
		return inputStream.readAllBytes();
	}

	@Override
	public InputStream getInputStream() {
		// Returns the wrapped stream itself, so the caller shares its position and closing it
		// closes this part's data.
		return inputStream;
	}

	@Override
	public void transferTo(File dest) throws IOException {
		FileUtils.copyInputStreamToFile(inputStream, dest);
	}

	@Override
	public String toString() {
		return "InputStreamMultiPartFile{name=" + name + ", size=" + size + "}";
	}
}
