/*
 * Builds a PvmTaskContext for an input container; creation may throw IOException.
 */
package nl.syrira.pvm.core.tasks;

import java.io.IOException;

import nl.syrira.pvm.core.io.InputContainer;

public interface TaskContextFactory{
	public PvmTaskContext create(InputContainer inputContainer) throws IOException;
}
