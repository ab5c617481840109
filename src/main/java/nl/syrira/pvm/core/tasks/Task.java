/*
 * A labelled step executed against a shared PvmTaskContext, returning a boolean outcome.
 */
package nl.syrira.pvm.core.tasks;

public interface Task{
	public String getTaskLabel();
	
	public boolean execute(PvmTaskContext taskContext);
}
