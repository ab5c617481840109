/*
 * Presents every entry of a zip archive as a multipart file, except the pseudonym file. All
 * entries are read through the superclass's secure zip file. The constructor also hands the
 * pseudonym file name to that superclass.
 */
package nl.syrira.domains.generic.pvm.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;

import nl.syrira.core.util.InputStreamMultiPartFile;
import nl.syrira.pvm.core.io.impl.AbstractZipFileInputContainer;

import org.springframework.web.multipart.MultipartFile;

public class PvgInputContainer extends AbstractZipFileInputContainer {

	public static final String PSEUDONYM_FILE = "pseudonyms.pvg";
	
	public PvgInputContainer(File file) {
		super(file, PSEUDONYM_FILE);
	}

	@Override
	public MultipartFile[] getPayload() throws IOException {
		List<MultipartFile> entries = new ArrayList<MultipartFile>();
		Enumeration<? extends ZipEntry> e = getSecureZipFile().entries();
		while (e.hasMoreElements()) {
			ZipEntry entry = e.nextElement();
			// The test is an exact match on the full entry name, so a file with the same name
			// inside a directory is still returned.
			if (!entry.getName().equals(PSEUDONYM_FILE)) {
				// The stream is opened here and handed to the multipart file without being closed.
				// The size comes from the zip entry and is -1 when the archive does not record it.
				InputStream inputStream = getSecureZipFile().getInputStream(entry);
				InputStreamMultiPartFile multiPartFile = 
					new InputStreamMultiPartFile(entry.getName(), inputStream, entry.getSize());
				entries.add(multiPartFile);
			}
		}
		return entries.toArray(new MultipartFile[0]);
	}

}
