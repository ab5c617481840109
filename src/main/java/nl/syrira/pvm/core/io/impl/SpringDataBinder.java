package nl.syrira.pvm.core.io.impl;

import java.beans.PropertyEditor;
import java.util.HashMap;
import java.util.Map;

import nl.syrira.pvm.core.io.Binder;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValues;
import org.springframework.beans.propertyeditors.ClassEditor;
import org.springframework.util.ClassUtils;
import org.springframework.util.StringUtils;
import org.springframework.validation.BindingErrorProcessor;
import org.springframework.validation.BindingResult;
import org.springframework.validation.DataBinder;

/**
 * The implementation for a Binder. It will return a DataBinder with the
 * specified properties for a single provided row of data.
 */
public class SpringDataBinder implements Binder {

    /**
     * The class of the record to bind.
     */
    private Class<?> beanClass;

    /**
     * The BindingErrorProcessor to use.
     */
    private BindingErrorProcessor bindingErrorProcessor;

    /**
     * Fields that are required, i.e. if data is not set for these fields, it
     * results in an error.
     */
    private String[] requiredFields;

    /**
     * The Map containing the mapping of field position on property name on the
     * record to bind.
     */
    private Map propertyNames;

    /**
     * The Map containing the property editors.
     */
    private Map<Class, PropertyEditor> propertyEditors;

    /**
     * Whether to use direct field access. By default this is enabled.
     */
    private boolean useDirectFieldAccess = true;

    /**
     * {@inheritDoc}
     */
    @Override
    public BindingResult bind(String[] values) {
        // A new target instance per row, created through its no-argument constructor. The object
        // name is the short class name, which PropertiesErrorProcessor uses in its lookup keys.
        DataBinder dataBinder = new CustomDataBinder(BeanUtils.instantiateClass(beanClass),
                ClassUtils.getShortName(beanClass));
        if (useDirectFieldAccess) {
            // This must precede registerCustomEditors and binding. Both initialise the binding
            // result, after which the access mode can no longer be switched.
            dataBinder.initDirectFieldAccess();
        }
        dataBinder.setBindingErrorProcessor(bindingErrorProcessor);
        // setPropertyEditors must have been called. An unset map fails here.
        registerCustomEditors(dataBinder);
        dataBinder.setRequiredFields(requiredFields);
        dataBinder.bind(createPropertyValues(values));
        return dataBinder.getBindingResult();
    }

    /**
     * Creates the PropertyValues for the values contained in the row of data,
     * using the available PropertyNames. Values whose position has no property
     * name are ignored.
     *
     * @param values The values to use.
     * @return The PropertyValues. Cannot be {@code null}.
     */
    private PropertyValues createPropertyValues(String[] values) {
        MutablePropertyValues propertyValues = new MutablePropertyValues();
        for (int i = 0; i < values.length; i++) {
            // Keys are compared as Strings, so a map with Integer keys never matches and nothing
            // is bound.
            String key = Integer.toString(i);
            if (propertyNames.containsKey(key)) {
                propertyValues.addPropertyValue((String) propertyNames.get(key), values[i]);
            }
        }
        return propertyValues;
    }

    /**
     * Registers all of the custom property editors.
     *
     * @param dataBinder The DataBinder to register the property editors with.
     */
    private void registerCustomEditors(DataBinder dataBinder) {
        for (Map.Entry<Class, PropertyEditor> entry : propertyEditors.entrySet()) {
            dataBinder.registerCustomEditor(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Sets the names of the properties. The keys of the Map are the indices of
     * the properties, starting from zero. The values of the Map are the actual
     * property names.
     *
     * Example: 0 = <code>regNrDomain</code>
     *
     * @param propertyNames The property names.
     */
    public void setPropertyNames(Map propertyNames) {
        this.propertyNames = propertyNames;
    }

    /**
     * Trims the specified array of Strings and returns a new trimmed array.
     *
     * @param values The array to trim.
     * @return The new trimmed array.
     */
    private String[] trimArray(String[] values) {
        String[] vals = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            vals[i] = values[i].trim();
        }
        return vals;
    }

    /**
     * Sets the implementation class of the record to be used by the DataBinder.
     *
     * @param beanClass The implementation class.
     */
    public void setBeanClass(Class beanClass) {
        this.beanClass = beanClass;
    }

    /**
     * Sets the Binding Error Processor to use.
     * 
     * @param bindingErrorProcessor The Binding Error Processor to use.
     */
    public void setBindingErrorProcessor(BindingErrorProcessor bindingErrorProcessor) {
        this.bindingErrorProcessor = bindingErrorProcessor;
    }

    /**
     * Sets the custom property editors to be used in the binding process.
     *
     * @param propertyEditors The custom property editors.
     */
    public void setPropertyEditors(Map propertyEditors) {
        this.propertyEditors = new HashMap<>();
        ClassEditor classEditor = new ClassEditor();
        for (Object entry : propertyEditors.keySet()) {
            // Keys may be any object whose toString is a fully qualified class name. ClassEditor
            // resolves it to the Class used for registration.
            classEditor.setAsText(entry.toString());
            this.propertyEditors.put((Class) classEditor.getValue(), (PropertyEditor) propertyEditors.get(entry));
        }
    }

    /**
     * Sets the required fields. These fields must be set, and if not, they
     * will result in a binding error.
     *
     * @param requiredFields The required fields, comma-separated. Entries are
     *                       automatically trimmed.
     */
    public void setRequiredFields(String requiredFields) {
        // For example, "a, b" becomes ["a", "b"]; the trim removes the space after the comma.
        this.requiredFields = trimArray(StringUtils.commaDelimitedListToStringArray(requiredFields));
    }

    /**
     * Sets whether to use direct field access (true) or bean property access.
     *
     * @param useDirectFieldAccess Whether to use direct field access.
     */
    public void setUseDirectFieldAccess(boolean useDirectFieldAccess) {
        this.useDirectFieldAccess = useDirectFieldAccess;
    }
}
