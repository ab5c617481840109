package nl.syrira.pvm.core.validation.impl;

import org.springframework.beans.DirectFieldAccessor;
import org.springframework.validation.Errors;

/**
 * Returns an error if the property doesn't match the constant value.
 */
public class ConstantValueValidator extends TypeAndCodeValidator {

    private Object value;

    private String propertyName;

    public ConstantValueValidator(Class type, String code) {
        super(type, code);
    }

    @Override
    public void validate(Object target, Errors errors) {
        // Reads the field directly from target, bypassing getters and the errors binding.
        final DirectFieldAccessor accessor =
            new DirectFieldAccessor(target);
        final Object actual = accessor.getPropertyValue(propertyName);
        // Uses value.equals, so types must match: Integer 5 does not equal Long 5 or "5".
        if (!value.equals(actual)) {
            // In the default message, {0} is the expected constant and {1} the actual value.
            errors.reject(this.code,
                    new Object[] { this.value, actual },
                    "Incorrect value {1} for " + this.propertyName + " expecting {0}.");
        }
    }

    /** @param propertyName the property name to check. */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /** @param value the constant value. */
    public void setValue(Object value) {
        this.value = value;
    }
}
