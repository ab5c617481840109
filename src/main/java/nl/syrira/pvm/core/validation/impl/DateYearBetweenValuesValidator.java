package nl.syrira.pvm.core.validation.impl;

import java.util.Calendar;
import java.util.Date;

/**
 * Checks whether a date's year is within an inclusive range.
 */
public class DateYearBetweenValuesValidator extends PropertyValidator {

    /** lower (inclusive) bound. */
    private int lower;

    /** upper (inclusive) bound. */
    private int upper;

    public DateYearBetweenValuesValidator(Class type, String code) {
        super(type, code);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isValid(Object actual) {
        final Date date = (Date) actual;
        // The year comes from a calendar in the default time zone, so a date near the turn of the
        // year can land in either year.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final int year = calendar.get(Calendar.YEAR);
        // Both bounds are inclusive and default to 0, so leaving upper unset rejects every
        // positive year.
        return this.lower <= year && year <= this.upper;
    }

    /** @param lower The lower bound to validate against. */
    public void setLower(int lower) {
        this.lower = lower;
    }

    /** @param upper The upper bound to validate against. */
    public void setUpper(int upper) {
        this.upper = upper;
    }
}
