/*
 * Progress callbacks for starting a labelled task, adding worked units and relabelling;
 * UNITS_UNKNOWN (-1) marks an unknown total.
 */
package nl.syrira.pvm.core.progressprovider;

public interface ProgressProvider {
	public static final int UNITS_UNKNOWN = -1;
	
	public void startTask(String taskLabel, int totalWork);
	
	public void worked(int delta);
	
	public void setTaskLabel(String label);
}
