package nl.syrira.pvm.core.validation.impl;

import org.springframework.validation.Validator;

/** Base validator class. */
public abstract class TypeValidator implements Validator {

    /** Type of object to validate. */
    private final Class<?> type;

    /** @return true if property is null or empty string. */
    public static boolean isEmpty(Object propertyValue) {
        // Only null and the exact empty string count as empty; whitespace-only strings do not.
        return propertyValue == null
               || "".equals(propertyValue);
    }

    /**
     * @param type of object to validate.
     */
    public TypeValidator(Class type) {
        this.type = type;
    }

    /** {@inheritDoc} */
    public boolean supports(Class clazz) {
        // Subclasses of the configured type are supported too.
        return this.type.isAssignableFrom(clazz);
    }

    /** @return the type of object to validate. */
    protected Class getType() {
        return this.type;
    }
}
