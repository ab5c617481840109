/*
 * Requires the property to be non-empty whenever the reference property is non-null.
 */
package nl.syrira.pvm.core.validation.impl;

public class ConditionalRequiredPropertyValidator
    extends PropertyComparatorValidator {

    public ConditionalRequiredPropertyValidator(Class type, String code) {
        super(type, code);
        // A null property must reach isValid; otherwise it would pass unchecked.
        setAllowNull(false);
    }

    @Override
    protected boolean isValid(Object actual, Object reference) {
        return reference == null
                || !isEmpty(actual);
    }
}
