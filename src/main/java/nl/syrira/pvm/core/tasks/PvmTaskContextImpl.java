/*
 * Default task context whose identifier, containers, notification properties and destination names
 * are fixed at construction, while the report, progress provider and both send flags can change.
 * It starts with a ReportImpl and a NullProgressProvider, with sending wanted but not yet marked
 * successful.
 */
package nl.syrira.pvm.core.tasks;

import java.util.Properties;

import nl.syrira.pvm.core.io.InputContainer;
import nl.syrira.pvm.core.io.OutputContainer;
import nl.syrira.pvm.core.progressprovider.NullProgressProvider;
import nl.syrira.pvm.core.progressprovider.ProgressProvider;
import nl.syrira.pvm.core.reporting.Report;
import nl.syrira.pvm.core.reporting.impl.ReportImpl;

public class PvmTaskContextImpl implements PvmTaskContext{
	private final String idz;
	
	private boolean isToBeSend = true;
	
	private boolean sendOk = false;
	
	private final InputContainer inputContainer;
	
	private final OutputContainer outputContainer;
	
	/**
	 * This initial ReportImpl gets no link to this context or the input container; only setReport
	 * makes those links.
	 */
	private Report report = new ReportImpl();
	
	private ProgressProvider progressProvider = new NullProgressProvider();
	
	private final Properties notificationProperties;
	private final String[] destinationNames;
	
	public PvmTaskContextImpl(String idz, InputContainer inputContainer, OutputContainer outputContainer, Properties notificationProperties, String[] destinationNames){
		this.idz = idz;
		this.inputContainer = inputContainer;
		this.outputContainer = outputContainer;
		this.notificationProperties = notificationProperties;
		this.destinationNames = destinationNames;
	}

	public String getIdz(){
		return idz;
	}
	
	@Override
	public boolean getUserWantsTheFileToBeSend(){
		return isToBeSend;
	}

	@Override
	public void setUserWantsTheFileToBeSend(boolean value) {
		isToBeSend = value;		
	}
	
	@Override
	public boolean getSendOk() {
		return sendOk;
	}

	@Override
	public void setSendOk(boolean value){
		sendOk = value;
	}
	
	@Override
	public Report getReport(){
		return report;
	}
	
	@Override
	public void setReport(Report report){
		this.report = report;
		// Links the new report back to this context and to the input container, so both are
		// reachable from the report.
		report.setTaskContext(this);
		report.setInputContainer(inputContainer);
	}
	
	@Override
	public InputContainer getInputContainer() {
		return inputContainer;
	}
	
	@Override
	public OutputContainer getOutputContainer() {
		return outputContainer;
	}
	
	@Override
	public ProgressProvider getProgressProvider(){
		return progressProvider;
	}
	
	@Override
	public void setProgressProvider(ProgressProvider progressProvider){
		this.progressProvider = progressProvider;
	}
	
	@Override
	public Properties getNotificationProperties() {
		return notificationProperties;
	}

	@Override
	public String[] getDestinationNames() {
		return destinationNames;
	}
}
