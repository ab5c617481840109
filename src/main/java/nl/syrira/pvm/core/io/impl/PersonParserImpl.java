package nl.syrira.pvm.core.io.impl;

import java.io.Reader;
import java.util.Iterator;

import nl.syrira.pvm.core.io.LineParser;
import nl.syrira.pvm.core.io.PersonParser;

/**
 * The implementation for a PersonParser. It will return a {@link LineIterator}
 * with the specified Reader and a LineParser that was set.
 */
public class PersonParserImpl implements PersonParser {

    /**
     * The line parser to use. This line parser will be passed along when
     * creating a LineIterator.
     */
    private LineParser lineParser;

    /**
     * {@inheritDoc}
     */
    @Override
    public Iterator createIterator(Reader reader) {
        // Each call returns a fresh iterator over the given reader. setLineParser must have been
        // called first.
        return new LineIterator(reader, lineParser);
    }

    /**
     * Sets the line parser to use for when creating a new LineIterator.
     *
     * @param lineParser The line parser to use.
     */
    public void setLineParser(LineParser lineParser) {
        this.lineParser = lineParser;
    }
}
