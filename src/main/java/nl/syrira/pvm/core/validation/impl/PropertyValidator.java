package nl.syrira.pvm.core.validation.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.NullValueInNestedPathException;
import org.springframework.validation.Errors;

/**
 * Generates an error if the value of a property does not satisfy
 * {@link #isValid(Object, Errors)}.
 */
public class PropertyValidator extends TypeAndCodeValidator {

    private static final Logger LOGGER =
        LoggerFactory.getLogger(PropertyValidator.class);

    /** name of property to validate against. */
    private String propertyName;

    /** 
     * If true, a null property value is valid and will not
     * be inspected further.
     */
    private boolean allowNull = true;

    /**
     * If true, a nested path exception when obtaining the property value
     * does not lead to an error.
     */
    private boolean allowPathException = false;

    /**
     * If true validation is skipped when the property already has
     * an error. Default is true.
     */
    private boolean stopAfterFirstError = true;

    /**
     * @param type of object to validate.
     * @param code of error message to generate (if appropriate).
     */
    public PropertyValidator(Class type, String code) {
        super(type, code);
    }

    /** @return the name of the property to check. */
    protected String getPropertyName() {
        return this.propertyName;
    }

    /** @param propertyName the property name to check. */
    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /** @param allowNull the allowNull to set */
    public void setAllowNull(boolean allowNull) {
        this.allowNull = allowNull;
    }

    /** @param acceptException the acceptException to set */
    public void setAllowPathException(boolean acceptException) {
        this.allowPathException = acceptException;
    }

    /** @param stopAfterFirstError the stopAfterFirstError to set */
    public void setStopAfterFirstError(boolean stopAfterFirstError) {
        this.stopAfterFirstError = stopAfterFirstError;
    }

    /** {@inheritDoc} */
    public void validate(Object target, Errors errors) {
        // By default this is skipped when the property already has a field error, so only the
        // first failing validator reports it.
        final int errorCount =
            errors.getFieldErrorCount(this.propertyName);
        if ((errorCount > 0) &&
                this.stopAfterFirstError)
            return;

        Object actual = null;
        try {
            // Reading through the errors binding lets propertyName be a nested path such as "a.b".
            actual = ValidatorUtils.getPropertyValue(
                errors, this.propertyName);
            if (!isValid(actual, errors))
                reject(errors, actual);
        } catch (NullValueInNestedPathException nvinpe) {
            // The exception can come from reading this property, in which case actual is still
            // null, or from a subclass reading another path such as the reference property.
            LOGGER.debug(nvinpe.getMessage(), nvinpe);
            if (!this.allowPathException)
                reject(errors, actual);
        }
    }

    protected void reject(Errors errors, Object actual) {
        // Field error on propertyName with the checked value as {0}.
        errors.rejectValue(
            this.propertyName,
            this.code,
            new Object[] { actual },
            "Incorrect value '{0}'.");
    }

    /** 
     * Returns the allowNull value if the property value is null,
     * otherwise the result of {@link #isValid(Object)}.
     */
    protected boolean isValid(Object actual, Errors errors) {
        // A null value never reaches isValid(Object); allowNull alone decides it.
        return (actual == null) ? this.allowNull : isValid(actual);
    }

    /** 
     * Checks a single property value. The default implementation
     * returns true if the property actual is not null.
     */
    protected boolean isValid(Object actual) {
        return (actual != null);
    }
}
