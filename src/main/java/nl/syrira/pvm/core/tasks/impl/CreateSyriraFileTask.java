/*
 * Streams the output container's request entity into the syrira file and reports the outcome as a
 * boolean. A failure while getting or writing the entity is logged, the partly written file is
 * deleted, and false is returned instead of an exception.
 */
package nl.syrira.pvm.core.tasks.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import nl.syrira.pvm.core.io.OutputContainer;
import nl.syrira.pvm.core.progressprovider.ProgressProvider;
import nl.syrira.pvm.core.tasks.PvmTaskContext;

import org.apache.hc.core5.http.HttpEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the request entity from the output container to the syrira file.
 */
public class CreateSyriraFileTask extends AbstractTask {
    /**
     * All three units are reported at once in the finally block, on success and on failure, so
     * progress for this task completes once the write ends.
     */
    public static final int WORK_AMOUNT = 3;

    private static final Logger LOGGER = LoggerFactory.getLogger(CreateSyriraFileTask.class);

    public CreateSyriraFileTask() {
	setTaskLabel("CreateSyriraFileTask");
    }

    @Override
    public boolean execute(PvmTaskContext context) {
	ProgressProvider progressProvider = context.getProgressProvider();
	OutputContainer outputContainer = context.getOutputContainer();
	File syriraFile = outputContainer.getSyriraFile();

	LOGGER.info("Creating zorgttpfile: {}", syriraFile.getAbsolutePath());
	progressProvider.startTask(getTaskLabel(), WORK_AMOUNT);

	try {
	    HttpEntity entity = outputContainer.getRequestEntity();
	    writeToFile(syriraFile, entity);
	    LOGGER.info("Finished creating zorgttpfile");
	    return true;
	} catch ( Exception ex ) {
	    LOGGER.error("Error occurred while creating the zorgttpfile:" + syriraFile.getAbsolutePath(), ex);
	    // Removes a partly written file so no incomplete syrira file is left behind.
	    deleteSyriraFile(syriraFile);
	    return false;
	} finally {
	    progressProvider.worked(WORK_AMOUNT);
	}
    }

    private void deleteSyriraFile(File syriraFile) {
	// delete also returns false when the file was never created, so this warning can appear after
	// a failure that came before anything was written.
	if (!syriraFile.delete()) {
	    LOGGER.warn("Could not delete zorgttpfile: {}", syriraFile.getAbsolutePath());
	}
    }

    protected void writeToFile(File syriraFile, HttpEntity entity) throws IOException {
	// Try-with-resources closes the stream before the exception reaches execute, so the file is no
	// longer held open when it is deleted. FileOutputStream also truncates an existing file.
	try ( FileOutputStream outputStream = new FileOutputStream(syriraFile) ) {
	    entity.writeTo(outputStream);
	}
    }

}
