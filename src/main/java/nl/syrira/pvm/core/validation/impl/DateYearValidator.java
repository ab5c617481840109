package nl.syrira.pvm.core.validation.impl;

import java.util.Calendar;
import java.util.Date;

/**
 * Abstract base class for date year validation.
 */
public abstract class DateYearValidator extends PropertyComparatorValidator {

    /**
     * @param type of object to validate.
     * @param code error code to generate.
     */
    public DateYearValidator(Class type, String code) {
        super(type, code);
    }

    @Override
    protected boolean isValid(Object actual, Object reference) {
        // A missing date passes. The reference must hold the year as a String; a null or
        // non-numeric reference throws NumberFormatException.
        if (actual == null) return true;
        final int year = Integer.parseInt((String) reference);
        return isValid(actualYear(actual), year);
    }

    /** Returns true if the property year is valid, otherwise false. */
    protected abstract boolean isValid(int property, int reference);

    /** 
     * @param actual date
     * @return year of a given date.
     */
    private int actualYear(Object actual) {
        // Default time zone calendar, as in DateYearBetweenValuesValidator.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime((Date) actual);
        return calendar.get(Calendar.YEAR);
    }
}
