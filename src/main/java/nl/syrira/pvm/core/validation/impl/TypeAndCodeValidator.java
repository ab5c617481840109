package nl.syrira.pvm.core.validation.impl;

import org.springframework.validation.Errors;

/**
 * Abstract base validator class that can derive classes to
 * easily use static messages for adding errors.
 */
public abstract class TypeAndCodeValidator extends TypeValidator {

    /** The message code. */
    protected final String code;

    /**
     * @param type of object to validate.
     * @param code of error message to generate.
     */
    public TypeAndCodeValidator(Class type, String code) {
        super(type);
        // Fixed at construction; subclasses use this code for every error they raise.
        this.code = code;
    }

    /** @param actual value */
    protected void reject(Errors errors, String actual) {
        // Object-level error with actual as {0} and no default message, so the code must resolve
        // in the message source.
        errors.reject(this.code, new Object[] { actual },
                null);
    }
}
