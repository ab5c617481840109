/*
 * Loads the allowed values for the collection check from a text resource, one value per line; the
 * parent then sorts them for binary search.
 */
package nl.syrira.pvm.core.validation.impl;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.Resource;

public class ValueInFileChecker extends ValueInCollectionChecker {

    public ValueInFileChecker(Class type, String code) {
        super(type, code);
    }

    /** 
     * @param resource text file resource containing valid strings
     * (each on a separate line).
     */
    public void setResource(Resource resource) {
        // try-with-resources closes the stream. A read failure is rethrown as an
        // IllegalArgumentException that keeps the cause.
        try (InputStream in = resource.getInputStream()) {
            setStrings(IOUtils.readLines(in));
        } catch (IOException ioe) {
            throw new IllegalArgumentException("Could not load resource: " + ioe.getMessage(), ioe);
        }
    }
}
