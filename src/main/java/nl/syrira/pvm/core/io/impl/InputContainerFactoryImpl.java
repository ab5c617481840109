package nl.syrira.pvm.core.io.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.syrira.pvm.core.io.InputContainer;
import nl.syrira.pvm.core.io.InputContainerFactory;
import nl.syrira.pvm.core.io.UnsupportedSpecificationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;

/**
 * The implementation for an InputContainerFactory. It will map a regular
 * expression on a pre-defined InputContainer implementation type.
 */
public class InputContainerFactoryImpl implements InputContainerFactory {

    /**
     * The Logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(InputContainerFactoryImpl.class);

    /**
     * The map containing the regular expressions mapped on their
     * corresponding InputContainer implementation.
     */
    private Map<String, Class> specRegExesAndType;

    /**
     * {@inheritDoc}
     */
    @Override
    public InputContainer createContainerFor(File inputFile) throws UnsupportedSpecificationException {
        String filename = inputFile.getName();
        LOGGER.debug("Looking for inputcontainer implementation for " + filename);
        // HashMap iteration order is unspecified. If several patterns match the same filename,
        // which type is chosen is not fixed, so patterns should not overlap.
        for (Map.Entry<String, Class> entry : specRegExesAndType.entrySet()) {
            String regex = entry.getKey();
            Matcher matcher = Pattern.compile(regex).matcher(filename);
            // matches() requires the whole filename to match, not a substring.
            if (matcher.matches()) {
                Class<?> type = entry.getValue();
                LOGGER.debug("Pattern " + regex + " matches, creating new instance of "
                        + type);
                try {
                    // Each type needs a public constructor taking a single File.
                    return (InputContainer) BeanUtils.instantiateClass(type.getConstructor(new Class[]{File.class}),
                            new Object[]{inputFile});
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        throw new UnsupportedSpecificationException("Invalid filename pattern: " + filename);
    }

    /**
     * Sets the regular expressions mapped on their corresponding
     * InputContainer implementation class name.
     *
     * @param specRegExesAndType The map containing the regular expressions and
     *                           their corresponding InputContainer
     *                           implementation.
     */
    public void setSpecRegExesAndType(Map<String, String> specRegExesAndType) {
        // Class names are resolved here with the context class loader, so an unknown name fails
        // when the map is set rather than per file.
        this.specRegExesAndType = new HashMap<>();
        for (Map.Entry<String, String> entry : specRegExesAndType.entrySet()) {
            try {
                this.specRegExesAndType.put(entry.getKey(),
                        ClassUtils.forName(entry.getValue(), Thread.currentThread().getContextClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
