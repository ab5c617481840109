/*
 * Accepts a date not after the current time, so now itself passes; null passes unless allowNull is
 * cleared.
 */
package nl.syrira.pvm.core.validation.impl;

import java.util.Date;

public class DateInPastValidator extends PropertyValidator {

    public DateInPastValidator(Class type, String code) {
        super(type, code);
    }

    @Override
    protected boolean isValid(Object actual) {
        return !(new Date().before((Date) actual));
    }
}
