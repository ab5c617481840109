package nl.syrira.pvm.core.validation.impl;

import java.util.regex.Pattern;

public class PatternValidator extends PropertyValidator {

    private Pattern pattern;

    /**
     * @param type of object to validate.
     * @param code of error message to generate (if appropriate).
     */
    public PatternValidator(Class type, String code) {
        super(type, code);
    }

    /** @param regexp the property pattern to validate against */
    public void setPattern(String regexp) {
        this.pattern = Pattern.compile(regexp);
    }

    @Override
    protected boolean isValid(Object actual) {
        // The whole value must match, and it must be a CharSequence. Null never reaches here
        // because allowNull decides it.
        return this.pattern.matcher(
                (CharSequence) actual).matches();
    }
}
