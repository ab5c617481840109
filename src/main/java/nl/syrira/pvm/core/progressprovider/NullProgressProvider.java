/*
 * Implements all three ProgressProvider callbacks as no-ops; PvmTaskContextImpl uses it as the
 * default provider.
 */
package nl.syrira.pvm.core.progressprovider;

public class NullProgressProvider implements ProgressProvider{

	@Override
	public void startTask(String taskLabel, int totalWork) {
		//do nothing
	}

	@Override
	public void worked(int delta) {
		//do nothing		
	}

	@Override
	public void setTaskLabel(String taskLabel) {	
		//do nothing		
	}

}
