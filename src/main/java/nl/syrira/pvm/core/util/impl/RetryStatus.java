package nl.syrira.pvm.core.util.impl;

/**
 * Tracks the status of a retry.
 */
public enum RetryStatus {

    RETRIED,

    SKIP

}
