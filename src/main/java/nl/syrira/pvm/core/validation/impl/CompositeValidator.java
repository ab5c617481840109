package nl.syrira.pvm.core.validation.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Composite validator that determines for each object class
 * to be validated, which validators are part of the composition.
 * ({@link Validator#supports(Class)}). If no such validators are
 * found, the composite validator acts as if validation has
 * succeeded.
 */
public class CompositeValidator implements Validator {

    /**
     * The order of this list sets the order in which matching validators run.
     */
    private List<Validator> validators;

    /** cache for performance enhancement. */
    private Map<Class<?>, List<Validator>> validatorsCache =
        new HashMap<Class<?>, List<Validator>>();

    /** {@inheritDoc} */
    public boolean supports(Class clazz) {
        // True only when at least one configured validator supports the class; the lookup is
        // cached per class.
        return !getValidatorsForType(clazz).isEmpty();
    }

    /**
     * Validators are chosen by the runtime class of the object, and all errors collect in the same
     * Errors instance.
     */
    public void validate(Object object, Errors errors) {
        // Continue with validation only if there any validators registered
        // for the actual type.
        Collection typeValidators = getValidatorsForType(object.getClass());
        for (Iterator i = typeValidators.iterator(); i.hasNext();) {
            Validator validator = (Validator) i.next();
            validator.validate(object, errors);
        }
    }

    private Collection getValidatorsForType(Class clazz) {
        // Each class is looked up once, including an empty list for unsupported classes. The cache
        // is never cleared, so calling setValidators after first use does not change results for
        // classes already seen.
        if (!validatorsCache.containsKey(clazz)) {
            List<Validator> typeValidators = new ArrayList<Validator>();
            for (Validator validator : this.validators) {
                if (validator.supports(clazz))
                    typeValidators.add(validator);
            }
            validatorsCache.put(clazz, typeValidators);
        }
        return validatorsCache.get(clazz);
    }

    /** @param validators collection of validators. */
    public void setValidators(List<Validator> validators) {
        this.validators = validators;
    }
}
