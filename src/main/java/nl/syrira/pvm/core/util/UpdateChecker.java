/*
 * Reports whether the running version is the latest; the check may throw IOException.
 */
package nl.syrira.pvm.core.util;

import java.io.IOException;

public interface UpdateChecker {
    boolean isLatestVersion() throws IOException;
}
