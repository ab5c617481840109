package nl.syrira.pvm.core.validation.impl;

import java.util.Date;

/**
 * Given two date properties, determines if a predicate holds between them.
 */
public abstract class DateComparatorValidator extends PropertyComparatorValidator {

    /**
     * Defaults to false, so equal dates are rejected unless this is configured.
     */
    private boolean allowEquals;

    protected abstract boolean isValid(Date property, Date reference);

    public DateComparatorValidator(Class type, String code) {
        super(type, code);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isValid(Object actual, Object reference) {
        // A missing date on either side is valid. Both values must be java.util.Date, because
        // after and before are strict.
        return actual == null || 
               reference == null ||
               isValid((Date) actual, (Date) reference) ||
              (this.allowEquals && actual.equals(reference));
    }

    /** @param allowEquals whether equal dates are also valid */
    public void setAllowEquals(boolean allowEquals) {
        this.allowEquals = allowEquals;
    }
}
