package nl.syrira.pvm.core.io.impl;

import java.util.Map;

import nl.syrira.pvm.core.io.Binder;

import org.springframework.validation.BindingResult;

/**
 * A Binder that delegates to several binders based upon a specific field of
 * the row of data.
 */
public class DelegatingBinder implements Binder {

    /**
     * The map that contains the binders; the keys are the possible values of
     * the field that is used to decide which binder to use.
     */
    private Map binders;

    /**
     * The field that contains this value.
     */
    private int selectorField;

    /**
     * {@inheritDoc}
     */
    @Override
    public BindingResult bind(String[] values) {
        // selectorField indexes the array exactly as received. When it is fed by
        // AbstractBindingLineParser, indices 0 and 1 hold the line number and original line. An
        // unknown selector value yields null, not an error.
        Binder binder = (Binder) binders.get(values[selectorField]);
        return binder != null ? binder.bind(values) : null;
    }

    /**
     * Sets the Map with the Binders. The keys of the Map must correspond with
     * the values of the selector field. The values of the Map must contain
     * Binder instances.
     *
     * @param binders The binder to use, for each value of the selector field.
     */
    public void setBinders(Map binders) {
        this.binders = binders;
    }

    /**
     * Sets the selector field.
     *
     * @param selectorField The selector field.
     */
    public void setSelectorField(int selectorField) {
        this.selectorField = selectorField;
    }

}
