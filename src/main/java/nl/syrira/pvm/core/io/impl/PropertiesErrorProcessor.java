package nl.syrira.pvm.core.io.impl;

import java.util.Properties;

import org.springframework.beans.PropertyAccessException;
import org.springframework.validation.BindingErrorProcessor;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;

/**
 * Binding Error Processor that processes field errors using position and record
 * type data.
 *
 * It uses the object name, i.e. the record type and the field name in order to
 * find a pre-defined error code for a property.
 */
public class PropertiesErrorProcessor implements BindingErrorProcessor {

    /**
     * The properties that contain the error codes.
     */
    private Properties properties;

    /**
     * {@inheritDoc}
     */
    @Override
    public void processMissingFieldError(String fieldName, BindingResult bindingResult) {
        // The rejected value is recorded as "" because a missing field has no value.
        processError(bindingResult, fieldName, "", "required", "Field is missing.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processPropertyAccessException(PropertyAccessException propertyAccessException,
            BindingResult bindingResult) {
        String fieldName = propertyAccessException.getPropertyChangeEvent().getPropertyName();
        Object value = propertyAccessException.getPropertyChangeEvent().getNewValue();
        processError(bindingResult, fieldName, value, "typeMismatch", "Value cannot be converted.");
    }

    /**
     * Processes the error that occurred within the specified binding result.
     *
     * @param bindingResult The binding result that contains the error.
     * @param fieldName     The field.
     * @param value         The value of the field.
     * @param prefix        The prefix to use when looking up the error code.
     * @param message       The message to use for the new error.
     */
    private void processError(BindingResult bindingResult, String fieldName, Object value,
            String prefix, String message) {
        String objectName = bindingResult.getObjectName();
        String errorCode = properties.getProperty(makeKey(prefix, objectName, fieldName));
        if (errorCode == null) {
            // Used whenever the properties have no entry for the prefix, object and field
            // combination.
            errorCode = "9999";
        }
        // Marked as a binding failure, with the looked-up code as the only error code.
        bindingResult.addError(new FieldError(objectName, fieldName, value, true, new String[]{errorCode},
                (Object[]) null, message));
    }

    /**
     * Helper method to return the key in the error code properties file.
     * The prefix is either 'required' or 'typeMismatch'.
     * This method returns something like required.DomesticNumber.BirthDate or
     * typeMismatch.BaseNumber.EntryYear.
     *
     * @param prefix     The prefix of the error code.
     * @param objectName The record name this error refers to.
     * @param field      The field name this error refers to.
     *
     * @return The key.
     */
    private String makeKey(String prefix, String objectName, String field) {
        return prefix + "." + objectName + "." + field;
    }

    /**
     * Sets the properties that contain the error codes.
     *
     * @param properties The properties.
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
