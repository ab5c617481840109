/*
 * Spring calls setApplicationContext, which stores the context in a public static field; it is
 * null until then, and the latest call wins.
 */
package nl.syrira.pvm.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class PvmApplicationContextAwareBean implements ApplicationContextAware {

    public static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext appContext) throws BeansException {
        applicationContext = appContext;
    }

}
