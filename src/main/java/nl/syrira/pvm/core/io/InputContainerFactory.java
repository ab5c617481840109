package nl.syrira.pvm.core.io;

import java.io.File;

/**
 * Chooses the InputContainer implementation from the input file. Unsupported files are rejected
 * before a container is created.
 */
public interface InputContainerFactory {

    /**
     * Creates an {@link InputContainer} containing the specified input file.
     *
     * @param inputFile
     *            The input file.
     * @return The {@link InputContainer} containing the specified file. Cannot
     *         be {@code null}.
     * @throws UnsupportedSpecificationException
     *             If the file that is to be contained, is an unsupported file
     *             type. This exception is thrown before the
     *             {@link InputContainer} is created, thus preventing any
     *             creation of unnecessary files.
     */
    InputContainer createContainerFor(File inputFile) throws UnsupportedSpecificationException;
}
