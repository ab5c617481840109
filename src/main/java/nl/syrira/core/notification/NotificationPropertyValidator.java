package nl.syrira.core.notification;

import java.util.regex.Pattern;

/**
 * Checks the value of a notification setting, which is an e-mail address.
 */
public class NotificationPropertyValidator {

	private static final Pattern EMAIL_ADDRESS = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

	public NotificationValidatorResult validate(String propertyName, String value) {
		if (value != null && EMAIL_ADDRESS.matcher(value).matches()) {
			return NotificationValidatorResult.OK;
		}
		return NotificationValidatorResult.INVALID_EMAIL_ADDRESS;
	}
}
