package nl.syrira.pvm.core.io.impl;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Iterator;
import java.util.NoSuchElementException;

import nl.syrira.pvm.core.io.LineParser;

import org.apache.commons.lang3.StringUtils;

/**
 * An iterator that loops over a Reader. It returns for each line in the Reader,
 * a corresponding {@link BindingResult}. The Reader that needs to be iterated
 * over, is a Reader to a Person data file.
 *
 * Blank lines and lines that are shorter than a threshold after trimming are
 * skipped.
 */
public class LineIterator implements Iterator {

    /**
     * A threshold for the size of a line to consider it as an empty line.
     */
    private static final int EMPTY_LINE_THRESHOLD_SIZE = 2;

    /**
     * The Reader to iterate over.
     */
    private Reader reader;

    /**
     * The LineParser used to parse lines.
     */
    private LineParser lineParser;

    /**
     * The LineNumberReader to iterate over.
     */
    private LineNumberReader lineNumberReader;

    /**
     * The current line of the Reader.
     */
    private String currentLine;

    /**
     * Constructs a new LineIterator with the specified Reader and line parser.
     *
     * @param reader     The reader to iterate over.
     * @param lineParser The line parser to use.
     */
    public LineIterator(Reader reader, LineParser lineParser) {
        this.reader = reader;
        this.lineParser = lineParser;
        lineNumberReader = new LineNumberReader(reader);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext() {
        try {
            // Only read a new line after all the current line has been processed
            if (currentLine == null) {
                // A read line stays cached until next() consumes it, so repeated hasNext() calls
                // do not skip lines.
                currentLine = lineNumberReader.readLine();
            }
            // Skip lines that are blank or too short after trimming
            while (currentLine != null
                    && (StringUtils.isBlank(currentLine) || currentLine.trim().length() < EMPTY_LINE_THRESHOLD_SIZE)) {
                currentLine = lineNumberReader.readLine();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        return currentLine != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object next() throws NoSuchElementException {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // After readLine, the reader's number is the one-based number of the last line read.
        // Skipped lines still count, so numbers match the file.
        Object result = lineParser.parseAndBind(currentLine, lineNumberReader.getLineNumber());
        currentLine = null;
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the Reader this Iterator wraps.
     *
     * @return The Reader. Cannot be {@code null}.
     */
    protected Reader getReader() {
        return reader;
    }

    /**
     * Returns the line parser this iterator uses.
     *
     * @return The line parser. Cannot be {@code null}.
     */
    protected LineParser getLineParser() {
        return lineParser;
    }
}
