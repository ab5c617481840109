package nl.syrira.pvm.core.validation.impl;

import org.springframework.validation.Errors;

/**
 * Generates an error if none of the properties specified in 'properties'
 * have a value.
 */
public class AnyPropertySetValidator extends TypeAndCodeValidator {

    private String[] properties;

    public AnyPropertySetValidator(Class type, String code) {
        super(type, code);
    }

    /** {@inheritDoc} */
    @Override
    public void validate(Object target, Errors errors) {
        // Returns at the first property with a non-empty value, so an empty properties array
        // always rejects.
        for (int i = 0; i < properties.length; i++) {
            // Values are read through the errors object rather than from target.
            final Object propertyValue = ValidatorUtils.getPropertyValue(errors, properties[i]);
            if (!isEmpty(propertyValue)) {
                // At least one property is set
                return;
            }
        }
        // Object-level error, not attached to any single property.
        errors.reject(code);
    }

    /** 
     * @param properties the properties to set
     */
    public void setProperties(String[] properties) {
        this.properties = properties;
    }
}
