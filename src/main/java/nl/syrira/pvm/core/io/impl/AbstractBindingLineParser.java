package nl.syrira.pvm.core.io.impl;

import nl.syrira.pvm.core.io.Binder;
import nl.syrira.pvm.core.io.LineParser;

import org.apache.commons.lang3.ArrayUtils;
import org.springframework.validation.BindingResult;

/**
 * A base class for implementations of a line parser that uses a {@link Binder}
 * to bind the resulting Strings.
 */
public abstract class AbstractBindingLineParser implements LineParser {

    /**
     * Represents the index for where the line numbers are expected by the
     * Binder.
     */
    private static final int IDX_LINE_NUMBER = 0;

    /**
     * Represents the index for where the original line is expected by the
     * Binder.
     */
    private static final int IDX_ORIGINAL_LINE = 1;

    /**
     * The Binder.
     */
    private Binder binder;

    /**
     * {@inheritDoc}
     */
    @Override
    public BindingResult parseAndBind(String line, int lineNumber) {
        // Stays null when parse yields null or no values, so callers get null for such lines.
        BindingResult result = null;
        String[] values = parse(line);
        if (values != null && values.length > 0) {
            // Make room for the storage of the original line and the line
            // number
            values = ArrayUtils.insert(IDX_LINE_NUMBER, values, new String[] { Integer.toString(lineNumber) });
            values = ArrayUtils.insert(IDX_ORIGINAL_LINE, values, new String[] { line });
            result = binder.bind(values);
        }
        return result;
    }

    /**
     * Parses the specified line.
     *
     * @param line The line to be parsed.
     * @return The values.
     */
    protected abstract String[] parse(String line);

    /**
     * Sets the binder to use.
     *
     * @param binder The binder to use.
     */
    public void setBinder(Binder binder) {
        this.binder = binder;
    }
}
