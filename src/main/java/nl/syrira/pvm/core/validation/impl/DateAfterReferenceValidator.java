/*
 * Accepts a date property strictly later than the reference date; a null on either side passes in
 * the parent.
 */
package nl.syrira.pvm.core.validation.impl;

import java.util.Date;

public class DateAfterReferenceValidator extends DateComparatorValidator {

    public DateAfterReferenceValidator(Class type, String code) {
        super(type, code);
    }

    @Override
    protected boolean isValid(Date property, Date reference) {
        return property.after(reference);
    }
}
