package nl.syrira.pvm.core.io.impl;

import java.io.Serializable;

/**
 * Represents a faulty line, i.e. a line that is logged in an error file when
 * an error occurred while parsing and binding this line.
 */
public class LineError implements Serializable {

    /**
     * Automatically generated id.
     */
    private static final long serialVersionUID = -7653200499843911641L;

    /**
     * The original line.
     */
    private String line;

    /**
     * The index of the line (one-based!).
     */
    private int lineNumber;

    /**
     * Protected no-argument constructor.
     */
    protected LineError() {
    }

    /**
     * Constructs a new LineError with the specified line and the specified
     * line number.
     *
     * @param line       The line. Cannot be {@code null}.
     * @param lineNumber The index of the line. Must be one-based.
     */
    public LineError(String line, int lineNumber) {
        this.line = line;
        this.lineNumber = lineNumber;
    }

    /**
     * Returns the (original) line.
     *
     * @return The line. Cannot be {@code null}.
     */
    public String getLine() {
        return line;
    }

    /**
     * Returns the line number. This number is one-based.
     *
     * @return The line number. Will always be {@code > 0}.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * @see Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj instanceof LineError) {
            LineError other = (LineError) obj;
            // Only the line number counts. Two errors for the same line with different text are
            // equal, so a set keeps one error per line.
            result = other.getLineNumber() == lineNumber;
        }
        return result;
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode() {
        // Derived from the line number alone, to stay consistent with equals.
        return Integer.valueOf(lineNumber).hashCode();
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        return Integer.toString(lineNumber);
    }
}
