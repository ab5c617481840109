/*
 * Resolves message keys from the "messages" resource bundle in the JVM default locale, read once
 * at class load; a key with no entry comes back as the key itself.
 */
package nl.syrira.domains.generic.pvm.configuration;

import java.util.Locale;

import org.springframework.context.support.ResourceBundleMessageSource;

public class Messages {

    private static ResourceBundleMessageSource MESSAGE_SOURCE;

    static {
        MESSAGE_SOURCE = new ResourceBundleMessageSource();
        MESSAGE_SOURCE.setBasename( "messages" );
        MESSAGE_SOURCE.setUseCodeAsDefaultMessage( true );
    }

    private static final Locale MSG_LOCALE = Locale.getDefault();

    private Messages() {
    }

    public static String getMessage( String key ) {
        return MESSAGE_SOURCE.getMessage( key, null, MSG_LOCALE );
    }


}
