/*
 * Declares stream encryption wrappers: one for Cmt, and output-stream and input-stream forms that
 * encrypt for named Drm destinations.
 */
package nl.syrira.pvm.core.util;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * interface for accessing encryption functionality
 */
public interface PvmSideEncryptor {
    OutputStream encryptForCmt(OutputStream streamToWrap);

    OutputStream encryptForDrm(OutputStream streamToWrap, String[] destinationNames);

    InputStream encryptForDrm(InputStream inputStream, String[] destinationNames);
}
