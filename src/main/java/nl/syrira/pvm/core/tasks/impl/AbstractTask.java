/*
 * Stores the label that getTaskLabel returns; it stays null until setTaskLabel is called.
 */
package nl.syrira.pvm.core.tasks.impl;

import nl.syrira.pvm.core.tasks.Task;

abstract public class AbstractTask implements Task {


    private String taskLabel;

    @Override
    public String getTaskLabel() {
	return taskLabel;
    }

    public void setTaskLabel( String taskLabel ) {
	this.taskLabel = taskLabel;
    }

}
