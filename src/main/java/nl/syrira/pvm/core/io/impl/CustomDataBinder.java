package nl.syrira.pvm.core.io.impl;

import org.springframework.lang.Nullable;
import org.springframework.validation.AbstractPropertyBindingResult;
import org.springframework.validation.DataBinder;

/**
 * A DataBinder that is able to override some base definitions of the binding.
 */
public class CustomDataBinder extends DataBinder {

    /**
     * Constructs a new CustomDataBinder with the specified target object and
     * custom object name.
     *
     * @param target     The target object.
     * @param objectName The custom object name.
     */
    public CustomDataBinder(@Nullable Object target, String objectName) {
        // The target may be null. Spring then binds without a target object.
        super(target, objectName);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractPropertyBindingResult createBeanPropertyBindingResult() {
        AbstractPropertyBindingResult result = super.createBeanPropertyBindingResult();
        // Makes the accessor read the field's current value and hand it to the property editor
        // before conversion. Both access modes set this, so editors behave the same either way.
        result.getPropertyAccessor().setExtractOldValueForEditor(true);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected AbstractPropertyBindingResult createDirectFieldBindingResult() {
        AbstractPropertyBindingResult result = super.createDirectFieldBindingResult();
        result.getPropertyAccessor().setExtractOldValueForEditor(true);
        return result;
    }

}
