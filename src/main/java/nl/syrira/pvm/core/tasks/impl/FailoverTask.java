/*
 * Runs a primary task and, only when it returns false, runs a backup task on the same context and
 * returns the backup's result.
 */
package nl.syrira.pvm.core.tasks.impl;

import nl.syrira.pvm.core.tasks.PvmTaskContext;
import nl.syrira.pvm.core.tasks.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FailoverTask extends AbstractTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(FailoverTask.class);

    private Task primaryTask;

    private Task backupTask;

    public FailoverTask() {
	setTaskLabel("FailoverTask");
    }

    public void setPrimaryTask(Task primaryTask) {
	this.primaryTask = primaryTask;
    }

    public void setBackupTask(Task backupTask) {
	this.backupTask = backupTask;
    }

    @Override
    public boolean execute(PvmTaskContext context) {
	LOGGER.debug("Executing FailoverTask: {}", getTaskLabel());

	// An exception from the primary is not caught here, so it propagates and the backup does not
	// run; only a false result triggers the failover.
	if (primaryTask.execute(context)) {
	    LOGGER.debug("Maintask: {} was success", primaryTask.getTaskLabel());
	    return true;
	}

	LOGGER.debug("Primary: {} was failure, trying backuptask: {}", primaryTask.getTaskLabel(), backupTask
		.getTaskLabel());

	// The backup gets the same context object, with any changes the primary made to it.
	boolean result = backupTask.execute(context);

	LOGGER.debug("BackupTask:{}{}", backupTask.getTaskLabel(), result ? " was success"
		: " was also a failure");

	return result;
    }


}
