package nl.syrira.pvm.core.io;

import java.io.IOException;
import java.io.Reader;

import org.springframework.web.multipart.MultipartFile;

/**
 * Source of one batch of person data. getName and getLocation together identify it, and close
 * releases whatever the container opened.
 */
public interface InputContainer {

    /**
     * Creates a Reader for the Person file.
     *
     * @return A Reader for the Person file.
     * @throws IOException
     *             If the Reader cannot be created.
     */
    Reader createPersonReader() throws IOException;

    /**
     * Whether the resource this InputContainer contains, exists.
     *
     * @return {@code true} if it exists, {@code false} otherwise.
     */
    boolean exists();

    /**
     * Whether the resource this InputContainer contains, is accessible.
     *
     * @return {@code true} if it is accessible, {@code false} otherwise.
     */
    boolean isAccessible();

    /**
     * The name of the file or location. Together with {@link #getLocation()} it
     * can be used to uniquely identify a resource. Cannot be {@code null}.
     *
     * @return The filename or location name.
     */
    String getName();

    /**
     * Where the resource that this InputContainer contains, resides.
     * Together with {@link #getName()} it can be used to uniquely identify a
     * resource. Cannot be {@code null}.
     *
     * @return The location as a String.
     */
    String getLocation();

    /**
     * The length of the input. This returns {@code -1} if the length is
     * unknown.
     *
     * @return The length of the input.
     */
    long getInputLength();

    /**
     * Returns the payload for this InputContainer, i.e. the un-(pseudo)nymized
     * files.
     *
     * @return An array of MultipartFiles. Cannot be {@code null}.
     * @throws IOException
     *             If one or more files cannot be found.
     */
    MultipartFile[] getPayload() throws IOException;

    /**
     * Closes the container.
     */
    void close();
}
