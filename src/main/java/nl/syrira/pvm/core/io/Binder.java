package nl.syrira.pvm.core.io;

import org.springframework.validation.BindingResult;

/**
 * An object that is responsible for binding a set of values (i.e. a row of
 * data) to a single type of object.
 */
public interface Binder {

    /**
     * Binds the specified set of values to the type of object this Binder can
     * handle.
     *
     * @param values
     *            The input values.
     * @return The binding result. The errors (if any) are contained within the
     *         result.
     */
    BindingResult bind(String[] values);
}
