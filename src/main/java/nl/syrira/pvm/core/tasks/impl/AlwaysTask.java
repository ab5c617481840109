/*
 * Runs a main task and then a guardian task on the same context. The guardian runs whether the
 * main task returns normally or throws. The caller gets the main task's result or its exception,
 * and the guardian's result is only logged.
 */
package nl.syrira.pvm.core.tasks.impl;

import nl.syrira.pvm.core.tasks.PvmTaskContext;
import nl.syrira.pvm.core.tasks.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlwaysTask extends AbstractTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(AlwaysTask.class);


    private Task mainTask;

    private Task guardianTask;

    public AlwaysTask() {
	setTaskLabel("AlwaysTask");
    }

    public void setMainTask(Task mainTask) {
	this.mainTask = mainTask;
    }

    public void setGuardianTask(Task guardianTask) {
	this.guardianTask = guardianTask;
    }

    @Override
    public boolean execute(PvmTaskContext context) {
	LOGGER.debug("Executing AlwaysTask {} executing maintask: {}", getTaskLabel(), mainTask.getTaskLabel());
	try {
	    boolean result = mainTask.execute(context);
	    LOGGER.debug("Executed mainTask: {} and returned: {}", mainTask.getTaskLabel(), result);
	    return result;
	} finally {
	    // A RuntimeException from the guardian is logged and dropped here, so it cannot replace
	    // the main task's result or its exception.
	    try {
		LOGGER.debug("Executing guardianTask: {}", guardianTask.getTaskLabel());
		boolean result = guardianTask.execute(context);
		LOGGER.debug("Executed guardianTask: {} and returned: {}", guardianTask.getTaskLabel(), result);
	    } catch ( RuntimeException ex ) {
		LOGGER.error("Error executing ", ex);
	    }
	}
    }

}
