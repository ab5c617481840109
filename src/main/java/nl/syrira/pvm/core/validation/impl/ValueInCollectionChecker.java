package nl.syrira.pvm.core.validation.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Generates an error if the value of the property does not
 * match any of the configured strings, unless the value
 * is to be ignored.
 */
public class ValueInCollectionChecker extends PropertyValidator {

    /** allowed values, kept in sorted order. */
    private String[] strings;

    /** subset of values that should be ignored. */
    private Collection ignore = Collections.EMPTY_SET;

    /**
     * @param type of object to validate.
     * @param code of error message to generate
     *             (if appropriate).
     */
    public ValueInCollectionChecker(Class type, String code) {
        super(type, code);
    }

    /** @param strings the strings to set */
    public void setStrings(String[] strings) {
        this.strings = strings;
        // Sorted in place, which binarySearch requires; the caller's array is reordered.
        Arrays.sort(this.strings);
    }

    /** @param strings the strings to set */
    public void setStrings(Collection strings) {
        // Every element must be a String.
        setStrings((String[]) strings
                   .toArray(new String[strings.size()]));
    }

    /** @param ignore the ignore to set */
    public void setIgnore(Collection ignore) {
        this.ignore = ignore;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isValid(Object actual) {
        // ignore is compared with the raw value, strings with its toString(): Integer 5 matches
        // "5" in strings, but only Integer 5 in ignore.
        return this.ignore.contains(actual)
               || Arrays.binarySearch(
                   this.strings, actual.toString()) > -1;
    }
}
