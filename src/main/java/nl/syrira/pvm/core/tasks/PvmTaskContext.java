/*
 * Per-run state shared by tasks: an identifier, input and output containers, the report, a
 * progress provider, notification properties, destination names, and flags recording whether the
 * user wants the file sent and whether sending succeeded.
 */
package nl.syrira.pvm.core.tasks;

import java.util.Properties;

import nl.syrira.pvm.core.io.InputContainer;
import nl.syrira.pvm.core.io.OutputContainer;
import nl.syrira.pvm.core.progressprovider.ProgressProvider;
import nl.syrira.pvm.core.reporting.Report;

public interface PvmTaskContext {
	public String getIdz();

	public boolean getUserWantsTheFileToBeSend();
	public void setUserWantsTheFileToBeSend(boolean value);
	
	public boolean getSendOk();
	
	public void setSendOk(boolean sendOk);
		
	public Report getReport();

	public void setReport(Report report);

	public InputContainer getInputContainer();

	public OutputContainer getOutputContainer();

	public ProgressProvider getProgressProvider();
	
	public void setProgressProvider(ProgressProvider progressProvider);
	
	public Properties getNotificationProperties();
	public String[] getDestinationNames();
}
