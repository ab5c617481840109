package nl.syrira.pvm.core.validation.impl;

import org.springframework.beans.DirectFieldAccessor;
import org.springframework.validation.Errors;

/**
 * Checks if number is in the given range.
 * (inclusive of upper/lowerBound)
 */
public class NumberInRangeValidator extends
        TypeAndCodeValidator {

    /** property bound to number. */
    private String propertyName;

    /** lower bound (inclusive). */
    private int lowerBound;

    /** upper bound (inclusive). */
    private int upperBound;

    public NumberInRangeValidator(Class type, String code) {
        super(type, code);
    }

    /** {@inheritDoc} */
    @Override
    public void validate(Object target, Errors errors) {
        // Reads the field directly, not through getters or the errors binding.
        final DirectFieldAccessor accessor =
            new DirectFieldAccessor(target);
        // The value is unboxed, so the property must be a non-null Integer.
        final Integer value =
            (Integer) accessor.getPropertyValue(this.propertyName);
        // Both bounds are inclusive: with 1 and 10, the values 1 and 10 pass and 0 and 11 fail.
        // Both bounds default to 0.
        if (value < this.lowerBound || value > this.upperBound)
            errors.rejectValue(this.propertyName, this.code);
    }

    /** @param lowerBound the new lowerBound. */
    public void setLowerBound(int lowerBound) {
        this.lowerBound = lowerBound;
    }
    
    /** @param propertyName property bound to number. */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }
    
    /** @param upperBound the new upperBound */
    public void setUpperBound(int upperBound) {
        this.upperBound = upperBound;
    }
}
