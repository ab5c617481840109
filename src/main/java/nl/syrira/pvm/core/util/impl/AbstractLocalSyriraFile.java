/*
 * Reads a local .syrira file's date and length, then the filename and destination values from the
 * multipart header at its start. Only an existing, readable regular file is parsed: up to 8192
 * leading bytes are read as ASCII lines, and the first line is taken as the boundary. At each
 * boundary line, handle gets the last Content-Disp name and the line just before that boundary,
 * and parsing stops once both values are set. On any error, missing values become "-".
 */
package nl.syrira.pvm.core.util.impl;

import com.sun.xml.messaging.saaj.packaging.mime.internet.MimeUtility;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This reads "filename" and "destination" from the multipart header at the start of a local
 * .syrira file.
 */
public abstract class AbstractLocalSyriraFile {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractLocalSyriraFile.class);

    protected File file;

    protected String originalFilename = null;
    protected Date processingDate = new Date(0);
    protected long size = 0;
    protected String destination = null;

    protected AbstractLocalSyriraFile(File f) {
        file = f;
        readInfo();
    }

    public File getFile() {
        return file;
    }

    protected void readInfo() {
        // For a missing file both calls return 0, so the date falls back to the epoch.
        this.processingDate = new Date(file.lastModified());
        this.size = file.length();

        // When parsing is skipped, originalFilename and destination stay null rather than "-".
        if (file.exists() && file.isFile() && file.canRead())
            parseAttributesFromFile(file);
    }

    private void parseAttributesFromFile(File f) {
        try {
            final byte[] data = new byte[8192];

            try (InputStream contentStream = new FileInputStream(f)) {
                int n = contentStream.read(data, 0, 2);
                // A multipart body starts with "--", so anything else is rejected and ends in the
                // "-" fallback.
                if (n == 2 && data[0] == '-' && data[1] == '-') {

                    // Stops early at end of file; the unfilled bytes stay zero.
                    IOUtils.read(contentStream
                            , data, n
                            , data.length - n /*then we read 8190 more bytes at most*/
                    );
                } else {
                    throw new IOException("Not a .syrira file!");
                }
            }

            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.US_ASCII))
            ) {
                String boundary = r.readLine();
                String line, name = null, lastLine = null;
                boolean done = false;
                while (!done && (line = r.readLine()) != null) {
                    if (line.startsWith("Content-Disp")) {
                        // For a line such as Content-Disposition: form-data; name="destination"
                        // this yields destination; a line without name=" comes back unchanged and
                        // matches neither key.
                        name = line.replaceAll(".*name=\"(.*)\".*", "$1");
                    }

                    if (line.equals(boundary)) {
                        // The value is the line just before the boundary: for a part ending with
                        // "report.pdf" and then the boundary, handle gets "report.pdf", so only
                        // the last line of a value is kept.
                        done = handle(name, lastLine);
                    }

                    lastLine = line;
                }
            }
        } catch (Exception e) {
            LOGGER.error("Could not parse attributes, sorry.", e);
            if (originalFilename == null)
                originalFilename = "-";
            if (destination == null)
                destination = "-";
        }
    }

    private boolean handle(String name, String value) throws UnsupportedEncodingException {
        LOGGER.trace("{}:{}", name, value);
        if ("filename".equals(name)) {
            this.originalFilename = MimeUtility.decodeText(value);
        }
        if ("destination".equals(name)) {
            this.destination = MimeUtility.decodeText(value);
        }
        return (this.originalFilename != null && this.destination != null);
    }


    public String getDestination() {
        return destination;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }

}
