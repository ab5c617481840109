package nl.syrira.pvm.core.io;

import org.springframework.validation.BindingResult;

/**
 * An object that is responsible for parsing a particular line and binding its
 * values to a Java object.
 */
public interface LineParser {

    /**
     * Parses the specified line and binds the result to a Java object.
     *
     * @param line
     *            The line to parse.
     * @param lineNumber
     *            The number of the line to be parsed.
     * @return The binding result. The errors (if any) are contained within the
     *         result.
     */
    BindingResult parseAndBind(String line, int lineNumber);
}
