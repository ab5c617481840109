/*
 * Checks an input container in three independent steps: its name must fully match a configured
 * regular expression, it must be accessible, and it must exist. Each failed step records its own
 * global error code with the name as the default message, so one container can collect all three
 * errors. setFileNamePattern has to be called before validate, because the pattern field starts
 * out null.
 */
package nl.syrira.pvm.core.validation.impl;

import java.util.regex.Pattern;

import nl.syrira.pvm.core.io.InputContainer;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class InputContainerValidator implements Validator {

    private Pattern fileNamePattern;
    private String codeDoesNotExist;
    private String codeNotReadable;
    private String codeInvalidFilename;

    /** {@inheritDoc} */
    public boolean supports(Class clazz) {
        return InputContainer.class.isAssignableFrom(clazz);
    }

    /** {@inheritDoc} */
    public void validate(Object object, Errors errors) {
        final InputContainer inputContainer =
            (InputContainer) object;
        final String name = inputContainer.getName();
        // matches() requires the whole name to fit the pattern, not just a part of it.
        if (!this.fileNamePattern.matcher(name).matches())
            errors.reject(this.codeInvalidFilename, name);

        if (!inputContainer.isAccessible())
            errors.reject(this.codeNotReadable, name);

        if (!inputContainer.exists())
            errors.reject(this.codeDoesNotExist, name);
    }

    /** @param codeDoesNotExist the codeDoesNotExist to set */
    public void setCodeDoesNotExist(String codeDoesNotExist) {
        this.codeDoesNotExist = codeDoesNotExist;
    }

    /** @param codeNotReadable the codeNotReadable to set */
    public void setCodeNotReadable(String codeNotReadable) {
        this.codeNotReadable = codeNotReadable;
    }

    /** @param fileNamePattern the fileNamePattern to set */
    public void setFileNamePattern(String fileNamePattern) {
        // The expression is compiled once here; an invalid one throws PatternSyntaxException while
        // the validator is configured.
        this.fileNamePattern = Pattern.compile(fileNamePattern);
    }

    /** @param codeInvalidFilename the codeInvalidFilename to set */
    public void setCodeInvalidFilename(String codeInvalidFilename) {
        this.codeInvalidFilename = codeInvalidFilename;
    }
}
