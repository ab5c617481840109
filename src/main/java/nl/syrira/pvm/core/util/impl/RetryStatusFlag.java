/*
 * Manages a hidden flag file beside a .syrira file; the flag's existence marks that file as tried
 * or denied. setFlagFor must run first because it sets both paths; markTrying then claims the
 * file, and markSuccess removes both files.
 */
package nl.syrira.pvm.core.util.impl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneId;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A hidden sibling file whose existence marks the .syrira file as tried or denied.
 */
public class RetryStatusFlag {

    private static final Logger LOGGER = LoggerFactory.getLogger(RetryStatusFlag.class);

    File flagFor;
    File file;

    /**
     * Creates the flag file; true only if it did not exist yet and could be created.
     */
    public boolean markTrying() {
        if (!file.exists()) {
            try {
                // Creates the file or updates its time; any error is ignored, and the result is
                // judged by exists() below.
                FileUtils.touch(file);
            } catch (IOException e) {
                //ignore
            }
            return file.exists();
        }
        return false;
    }

    void setFlagFor(File flagFor) {
        this.flagFor = flagFor;
        // For example, a.syrira gives .a.retried; a name without that suffix only gets the dot
        // prefix.
        this.file = new File(flagFor.getParentFile(), "." + flagFor.getName().replaceAll("\\.syrira$", ".retried"));
    }

    public File getFlagFor() {
        return flagFor;
    }

    public void markSuccess() {
        // Read before deletion, because a deleted file reports length and date 0.
        long size = flagFor.length();
        long lastModified = flagFor.lastModified();

        try {
            Files.delete(flagFor.toPath());
            Files.delete(file.toPath());

            LOGGER.info("File {} dated {} and size {} successfully sent!", flagFor.getName(),
                    Instant.ofEpochMilli(lastModified).atZone(ZoneId.systemDefault()).toLocalDateTime(),
                    size);
        } catch (IOException e) {
            LOGGER.error("Deleting file {} failed: {}", flagFor.getName(), e.getMessage());
        }
    }
}
