package nl.syrira.pvm.core.io;

import java.io.Reader;
import java.util.Iterator;

/**
 * An object that is responsible for parsing a set of Strings to obtain the
 * values for a person (i.e. a row of data).
 */
public interface PersonParser {

    /**
     * Creates an Iterator for going over a Person file. This Iterator contains
     * {@link BindingResult}s which are specific for the type of Person objects.
     *
     * @param reader The Reader for the Person file. Cannot be {@code null}.
     * @return The iterator for the Reader. Cannot be {@code null}.
     */
    Iterator createIterator(Reader reader);
}
