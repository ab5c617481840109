package nl.syrira.pvm.core.validation.impl;

/**
 * Returns true if the date's year is on or before the reference value.
 */
public class DateBeforeYearValidator extends DateYearValidator {
    public DateBeforeYearValidator(Class type, String code) {
        super(type, code);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isValid(int property, int reference) {
        // Inclusive: a property year equal to the reference year passes.
        return property <= reference;
    }
}
