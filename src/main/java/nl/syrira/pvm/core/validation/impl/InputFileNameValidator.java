/*
 * Accepts an input container when its name fully matches at least one configured pattern and the
 * container is accessible. Otherwise it records a single global error with the configured code.
 */
package nl.syrira.pvm.core.validation.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.syrira.pvm.core.io.InputContainer;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

public class InputFileNameValidator implements Validator {

    /** compiled patterns. */
    private List<Pattern> filenamePatterns;

    private String codeInvalidFilename;

    /** {@inheritDoc} */
    public boolean supports(Class clazz) {
        return InputContainer.class.isAssignableFrom(clazz);
    }

    /** {@inheritDoc} */
    public void validate(Object target, Errors errors) {
        final InputContainer inputContainer =
            (InputContainer) target;
        
        // Patterns are tried in list order, and the first match on an accessible container ends
        // validation. An empty list always leads to the error.
        for (Pattern pattern : this.filenamePatterns) {
            final Matcher matcher =
                pattern.matcher(inputContainer.getName());
            // Accessibility is only tested after a match, so a matching but inaccessible container
            // gets the same invalid-filename code.
            if (matcher.matches() &&
                    inputContainer.isAccessible())
                return;
        }
        errors.reject(this.codeInvalidFilename);
    }

    /** @param filenamePatterns list of patterns */
    public void setFilenamePatterns(List filenamePatterns) {
        // Each string is compiled into a new list that replaces any earlier patterns.
        this.filenamePatterns = new ArrayList<Pattern>();
        for (Iterator i = filenamePatterns.iterator(); i.hasNext();) {
            String pattern = (String) i.next();
            this.filenamePatterns.add(Pattern.compile(pattern));
        }
    }

    /** @param codeInvalidFilename error code */
    public void setCodeInvalidFilename(String codeInvalidFilename) {
        this.codeInvalidFilename = codeInvalidFilename;
    }
}
