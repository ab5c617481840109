package nl.syrira.pvm.core.reporting;

import java.util.Set;

import nl.syrira.pvm.core.io.InputContainer;
import nl.syrira.pvm.core.tasks.PvmTaskContext;

import org.springframework.validation.BindingResult;

public interface Report {

	/**
	 * Records the validation outcome of one input line, together with its target object.
	 */
	public void report(int lineNumber, BindingResult bindingResult);

	public void populate();

	public boolean hasFatalErrors();

	/**
	 * Set of all codes that are found in this report. (for conversion to messages)
	 */
	@SuppressWarnings("rawtypes")
	public Set getErrorCodes();

	public void setTaskContext(PvmTaskContext taskContext);

	public PvmTaskContext getTaskContext();

	public void setInputContainer(InputContainer inputContainer);
	
	/**
	 * Stores an extra named value next to the collected report data.
	 */
	public void add(String key, Object value);
}
