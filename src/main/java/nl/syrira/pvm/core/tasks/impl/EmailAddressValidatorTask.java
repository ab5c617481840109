/*
 * Checks each notification property from the context with the injected validator, and lets the run
 * continue only when every value is accepted.
 */
package nl.syrira.pvm.core.tasks.impl;

import java.util.Properties;

import nl.syrira.core.notification.NotificationPropertyValidator;
import nl.syrira.core.notification.NotificationValidatorResult;
import nl.syrira.pvm.core.tasks.PvmTaskContext;

public class EmailAddressValidatorTask extends AbstractTask {

    /**
     * Must be set before execute is called.
     */
    private NotificationPropertyValidator notificationPropertyValidator;

    @Override
    public boolean execute(PvmTaskContext context) {
	return validate(context.getNotificationProperties());
    }

    private boolean validate(Properties notificationProperties) {
	// Stops at the first result other than OK, and an empty property set passes.
	// stringPropertyNames also includes default properties, in no fixed order.
	for ( String propertyName : notificationProperties.stringPropertyNames() ) {
	     NotificationValidatorResult validatorResult = notificationPropertyValidator
	        .validate(propertyName, notificationProperties.getProperty(propertyName));
	    if (validatorResult != NotificationValidatorResult.OK) {
		return false;
	    }
	}
	return true;
    }

    public void setNotificationPropertyValidator(NotificationPropertyValidator notificationPropertyValidator) {
	this.notificationPropertyValidator = notificationPropertyValidator;
    }
}
