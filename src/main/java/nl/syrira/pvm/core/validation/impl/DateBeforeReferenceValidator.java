/*
 * Accepts a date property strictly earlier than the reference date; equal dates pass only when
 * allowEquals is set.
 */
package nl.syrira.pvm.core.validation.impl;

import java.util.Date;

public class DateBeforeReferenceValidator extends DateComparatorValidator {

    public DateBeforeReferenceValidator(Class type, String code) {
        super(type, code);
    }

    @Override
    protected boolean isValid(Date property, Date reference) {
        return property.before(reference);
    }
}
