package nl.syrira.pvm.core.tasks.impl;

import java.util.List;

import nl.syrira.pvm.core.progressprovider.ProgressProvider;
import nl.syrira.pvm.core.progressprovider.SubProgressProvider;
import nl.syrira.pvm.core.tasks.PvmTaskContext;
import nl.syrira.pvm.core.tasks.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs child tasks in list order and stops at the first one returning false; an empty list returns
 * true.
 */
public class CompositeTask extends AbstractTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(CompositeTask.class);

    private List<Task> childTasks;

    public CompositeTask() {
	setTaskLabel("CompositeTask");
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List getChildTasks() {
	return childTasks;
    }

    public void setChildTasks(List<Task> childTasks) {
	this.childTasks = childTasks;
    }

    @Override
    public boolean execute(PvmTaskContext context) {
	if (LOGGER.isDebugEnabled()) {
	    LOGGER.debug("Start executing composite task: " + getTaskLabel() + " containing: " + childTasks.size()
		    + " child tasks");
	}

	// We need to keep track of the original top level ProgressProvider
	ProgressProvider originalProgressProvider = context.getProgressProvider();
	try {
	    // Wrap a subprovider around it.
	    ProgressProvider progressProvider = new SubProgressProvider(originalProgressProvider, childTasks.size(),
		    getTaskLabel());

	    // Ensure that the child tasks use our ProgressProvider.
	    context.setProgressProvider(progressProvider);

	    // execute our child tasks, stop as soon as one fails.
	    int taskIndex = 0;
	    // taskIndex is only used in log messages.
	    for ( Task childTask : childTasks ) {
		if (LOGGER.isDebugEnabled()) {
		    LOGGER.debug("Start executing index:" + taskIndex + " labeled: " + childTask.getTaskLabel());
		}

		// A child that throws ends the loop too; the exception propagates after the progress
		// provider is restored.
		boolean result = childTask.execute(context);
		if (!result) {
		    if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Failed to execute task at index:" + taskIndex + " labeled: " + childTask.getTaskLabel());
		    }
		    // The remaining children are not run.
		    return false;
		}

		if (LOGGER.isDebugEnabled()) {
		    LOGGER.debug("Successfully executing task at index:" + taskIndex + " labeled: "
			    + childTask.getTaskLabel());
		}
		taskIndex++;
	    }
	    return true;
	} finally {
	    // Restore the original ProgressProvider, also when a child task throws.
	    context.setProgressProvider(originalProgressProvider);
	}
    }
}
