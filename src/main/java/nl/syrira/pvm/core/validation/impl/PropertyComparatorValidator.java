package nl.syrira.pvm.core.validation.impl;

import org.springframework.validation.Errors;

/**
 * Generates an error if the value of a property does not satisfy
 * {@link #isValid(Object, Object)} when compared with the value of
 * the reference property.
 */
public class PropertyComparatorValidator extends PropertyValidator {

    /** name of property to compare property against. */
    private String referenceProperty;

    /**
     * @param type of object to validate.
     * @param code of error message to generate (if appropriate).
     */
    public PropertyComparatorValidator(Class type, String code) {
        super(type, code);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isValid(Object actual, Errors errors) {
        // This override bypasses the allowNull check in PropertyValidator, so a null actual value
        // goes straight to the two-argument isValid.
        final Object reference =
            ValidatorUtils.getPropertyValue(errors, this.referenceProperty);
        return isValid(actual, reference);
    }

    /** 
     * Compares the actual value with the reference value. The default
     * implementation returns true if the reference is null or equal
     * to the actual value.
     */
    protected boolean isValid(Object actual, Object reference) {
        // By default a null reference is valid; otherwise reference.equals decides, so both types
        // must match.
        return reference == null
               || reference.equals(actual);
    }

    /** @param referenceProperty reference property to compare against */
    public void setReferenceProperty(String referenceProperty) {
        this.referenceProperty = referenceProperty;
    }
}
