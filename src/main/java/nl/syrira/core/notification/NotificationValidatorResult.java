/*
 * The two outcomes that NotificationPropertyValidator returns for a notification setting's value.
 */
package nl.syrira.core.notification;

public enum NotificationValidatorResult {

	OK,

	INVALID_EMAIL_ADDRESS
}
