/*
 * Validates a string property as a BSN: blank text is accepted, anything over nine characters is
 * rejected, and the rest goes to the eleven proof.
 */
package nl.syrira.pvm.core.validation.impl;

import org.springframework.util.StringUtils;

public class BSNValidator extends PropertyValidator {

    public BSNValidator(Class type, String code) {
        super(type, code);
    }

    @Override
    protected boolean isValid(Object actual) {
        final String bsn = (String) actual;
        if (!StringUtils.hasText(bsn))
            return true;
        else if (bsn.length() > 9)
            return false;
        else
            return ElevenProof.isValid(bsn);
    }
}
