package nl.syrira.pvm.core.validation.impl;

/**
 * Returns true if the date's year is on or after the reference value.
 */
public class DateAfterYearValidator extends DateYearValidator {
    public DateAfterYearValidator(Class type, String code) {
        super(type, code);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isValid(int property, int reference) {
        // Inclusive: a property year equal to the reference year passes.
        return property >= reference;
    }
}
