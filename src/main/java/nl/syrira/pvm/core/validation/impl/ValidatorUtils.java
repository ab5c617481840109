package nl.syrira.pvm.core.validation.impl;

import org.springframework.validation.AbstractPropertyBindingResult;
import org.springframework.validation.Errors;

/**
 * This class implements utility methods commonly used by validators.
 */
public abstract class ValidatorUtils {

    /**
     * Returns true if equal, otherwise false.
     * If argument 2 cannot be parsed as an int, the method
     * returns false.
     */
    public static boolean matchIntegerToString(int i, String s) {
        try {
            // A null or non-numeric string gives false. A leading sign is accepted but whitespace
            // is not: "+5" matches 5, " 5" does not.
            return i == Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /** Returns true if equal, otherwise false. */
    public static boolean matchStringAsIntegers(String s1, String s2) {
        try {
            // Compared numerically, so "007" equals "7". A value outside the int range gives
            // false.
            return Integer.parseInt(s1) == Integer.parseInt(s2);
        } catch (NumberFormatException nfe) {
            return false;
        }
    }

    /**
     * Returns the value of the named property of the object bound to
     * the given errors.
     * If the errors are an {@link org.springframework.validation.AbstractPropertyBindingResult},
     * the value is read through its property accessor; otherwise
     * {@link Errors#getFieldValue(String)} is used.
     */
    public static final Object getPropertyValue(
        Errors errors, String propertyName) {
        // Binding results return the raw property value through their accessor, without the
        // formatting that getFieldValue applies.
        if (errors instanceof AbstractPropertyBindingResult) {
            final AbstractPropertyBindingResult binding =
                (AbstractPropertyBindingResult) errors;
            return binding.getPropertyAccessor().getPropertyValue(propertyName);
        } else {
            return errors.getFieldValue(propertyName);
        }
    }
}
