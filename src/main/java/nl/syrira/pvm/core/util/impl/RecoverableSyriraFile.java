package nl.syrira.pvm.core.util.impl;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import nl.syrira.core.util.messagesender.MessageSender;

import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.entity.InputStreamEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An instance of {@link RecoverableSyriraFile} represents a local file that has not been successfully sent to the drm
 * The {@link RecoverableSyriraFile} also offers an interface that removes a 'to-recover'-file of the "to-recover list" when the retry was a success
 */

public class RecoverableSyriraFile extends AbstractLocalSyriraFile {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecoverableSyriraFile.class);
    /**
     * This initializer runs after super(), so readInfo has already run by then.
     */
    RetryStatusFlag flag = new RetryStatusFlag();

    RecoverableSyriraFile(File f) {
        super(f);
        // The flag sits next to the file, for example "a.syrira" becomes ".a.retried".
        flag.setFlagFor(f);
    }

    /**
     * Actually re-transmits the .syrira-file
     *
     * @param messageSender {@link MessageSender} to use sending the .syrira to the Drm
     * @throws IOException problem opening the underlying f {@link File}, or problem sending
     */
    public void retry(MessageSender messageSender) throws IOException {
        // The flag is created before sending, and false means it already existed or could not be
        // created. Each file is therefore sent at most once, even when sending fails.
        if (flag.markTrying()) {
            LOGGER.info("Sending {} size {} bytes...", file.getName(), file.length());
            int httpStatusCode;
            try (InputStream is = new FileInputStream(file)) {
                httpStatusCode = messageSender.send(new InputStreamEntity(is, null));
            }
            // Only status 200 deletes the file and its flag. Otherwise both remain, and the flag
            // keeps later scans from retrying.
            if (HttpStatus.SC_OK == httpStatusCode) {
                flag.markSuccess();
            }
        }
    }

    @Override
    public String toString() {
        return "RecoverableSyriraFile{" +
                "file=" + file.getPath() +
                ", destination=" + destination +
                ", originalFilename=" + originalFilename +
                '}';
    }

    /**
     * This creates the flag without sending, so scans skip the file. A missing file is left alone.
     */
    public static void denyRetries(File syriraFile) {
        if (syriraFile.exists()) {
            RetryStatusFlag flag = new RetryStatusFlag();
            flag.setFlagFor(syriraFile);
            flag.markTrying();
        }
    }

    /**
     * Scans *directory* for previously created .syrira-files
     *
     * @param directory          The recovery directory
     * @param maxFileSizeInBytes max file size
     * @return A list of all .syrira-files (of less than {maxFileSizeInBytes} size) in {directory} dated less than 10 days
     * @throws IOException if the directory does not exist, is not a directory or cannot be listed
     */
    public static List<RecoverableSyriraFile> scan(File directory, final long maxFileSizeInBytes) throws IOException {
        if (!directory.exists()) {
            throw new FileNotFoundException(directory.getPath());
        }
        if (!directory.isDirectory()) {
            throw new IOException(directory.getPath() + " not a directory");
        }

        File[] listing = directory.listFiles((FileFilter) FileFilterUtils.and(
                FileFilterUtils.fileFileFilter(),
                FileFilterUtils.suffixFileFilter(".syrira"),
                FileFilterUtils.ageFileFilter(System.currentTimeMillis() - (10 * 24 * 3600000), false),
                FileFilterUtils.sizeFileFilter(maxFileSizeInBytes, false)
        ));

        // listFiles returns null when the directory cannot be read.
        if (listing == null) {
            throw new IOException("Listing files in " + directory.getPath() + " failed");
        }

        return Arrays
                .stream(listing)
                .map(RecoverableSyriraFile::new)
                // skip files that have already been retried
                .filter(f -> !f.flag.file.exists())

                // Order by age, oldest first
                .sorted(Comparator.comparingLong(o -> o.file.lastModified()))
                .toList();
    }
}
