/*
 * Decides whether sending goes ahead: false when the report has fatal errors, otherwise the user's
 * own choice about sending the file.
 */
package nl.syrira.pvm.core.tasks.impl;

import nl.syrira.pvm.core.tasks.PvmTaskContext;

public class CheckIfToBeSendTask extends AbstractTask {
    public CheckIfToBeSendTask() {
	setTaskLabel("CheckIfToBeSendTask");
    }

    @Override
    public boolean execute(PvmTaskContext context) {
	// Stop as soon as there are fatal errors.
	if (context.getReport().hasFatalErrors()) {
	    return false;
	}

	return context.getUserWantsTheFileToBeSend();
    }
}
