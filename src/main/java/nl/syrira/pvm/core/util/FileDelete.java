/*
 * Deletes a file, first requesting a garbage collection on Windows, and returns File.delete's
 * result.
 */
package nl.syrira.pvm.core.util;

import java.io.File;

import org.apache.commons.lang3.SystemUtils;

public class FileDelete {

    public static boolean delete(File file) {
        if ( SystemUtils.IS_OS_WINDOWS) {
            System.gc();
        }
        return file.delete();
    }
}
