package nl.syrira.pvm.core.io.impl;

import java.io.File;
import java.io.IOException;

import nl.syrira.pvm.core.io.InputContainer;

import org.springframework.web.multipart.MultipartFile;

/**
 * A base class for implementations of an InputContainer having a file as
 * source.
 */
public abstract class AbstractFileInputContainer implements InputContainer {

    /**
     * The file.
     */
    private File file;

    /**
     * The path to the file.
     */
    private String location;

    /**
     * Constructs a new AbstractFileInputContainer with the specified file as
     * source.
     *
     * @param file The file.
     */
    public AbstractFileInputContainer(File file) {
        this.file = file;
        // Parent directory, the working directory when the file was given without one.
        location = file.getAbsoluteFile().getParent();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean exists() {
        return file.exists();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAccessible() {
        // A file that does not exist yet counts as accessible. An existing one needs both read and
        // write permission.
        boolean result = true;
        if (file.exists()) {
            result = file.canRead() && file.canWrite();
        }
        return result;
    }

    /**
     * Returns the source file.
     *
     * @return The source file. Cannot be {@code null}.
     */
    protected File getFile() {
        return file;
    }

    /**
     * Does nothing.
     */
    @Override
    public void close() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return file.getName();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocation() {
        return location;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getInputLength() {
        long length = file.length();
        // File.length returns 0 both for an empty file and for a missing one. Both are reported as
        // -1, meaning unknown.
        return length != 0L ? length : -1L;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public MultipartFile[] getPayload() throws IOException {
        return new MultipartFile[0];
    }
}
