package nl.syrira.pvm.core.tasks.impl;

import nl.syrira.pvm.core.tasks.PvmTaskContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CleanupTask extends AbstractTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(CleanupTask.class);

    public CleanupTask() {
	setTaskLabel("CleanupTask");
    }

    @Override
    public boolean execute(PvmTaskContext context) {
	LOGGER.info("Cleaning up");
	try {
	    // The internal report and syrira file are kept; the output is cleared before the input is
	    // closed.
	    context.getOutputContainer().cleanupButLeaveInternalReportAndSyriraFileAlone();
	    context.getInputContainer().close();
	    LOGGER.info("Finished cleaning up");
	    return true;
	} catch ( Exception ex ) {
	    // Any failure is reported as false rather than thrown.
	    LOGGER.error("Failed to cleanup", ex);
	    return false;
	}
    }

}
