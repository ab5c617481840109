package nl.syrira.pvm.core.io.impl;

/**
 * A simple LineParser that simply splits the line that needs to be parsed, on
 * a delimiter.
 */
public class DelimitedLineParser extends AbstractBindingLineParser {

    /**
     * The delimiter.
     */
    private String delimiter;

    /**
     * {@inheritDoc}
     */
    @Override
    protected String[] parse(String line) {
        // String.split treats the delimiter as a regular expression, so "|" or "." must be
        // escaped. Trailing empty fields are dropped: "a;b;;" gives two values.
        return line.split(delimiter);
    }

    /**
     * Sets the delimiter.
     *
     * @param delimiter The delimiter.
     */
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
}
