/*
 * Fills the report and renders it through the external template into the output container's
 * external report file, reporting two progress units, one per step. The renderer and the security
 * config are injected by setters and must be set before execute. The rendered text is written
 * through the stream that encryptForDrm returns for the context's destination names, not straight
 * to the file.
 */
package nl.syrira.pvm.core.tasks.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import nl.syrira.core.crypto.PvmSecurityConfig;
import nl.syrira.pvm.core.io.OutputContainer;
import nl.syrira.pvm.core.progressprovider.ProgressProvider;
import nl.syrira.pvm.core.reporting.ReportRenderer;
import nl.syrira.pvm.core.tasks.PvmTaskContext;
import nl.syrira.pvm.core.util.PvmSideEncryptor;
import nl.syrira.pvm.core.util.impl.PvmSideEncryptorImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateExternalReportTask extends AbstractTask {
    public static final String EXTERNAL_TEMPLATE = "report_external.vm";

    private static final Logger LOGGER = LoggerFactory.getLogger(CreateExternalReportTask.class);

    private ReportRenderer reportRenderer;

    private PvmSecurityConfig pvmSecurityConfig;

    public CreateExternalReportTask() {
	setTaskLabel("CreateExternalReportTask");
    }

    public void setSecurityConfig( PvmSecurityConfig pvmSecurityConfig ) {
	this.pvmSecurityConfig = pvmSecurityConfig;
    }

    public void setReportRenderer(ReportRenderer reportRenderer) {
	this.reportRenderer = reportRenderer;
    }

    @Override
    public boolean execute(PvmTaskContext context) {
	LOGGER.info("Creating external report");
	ProgressProvider progressProvider = context.getProgressProvider();
	progressProvider.startTask(getTaskLabel(), 2);
	try {
	    context.getReport().populate();
	    progressProvider.worked(1);
	    renderExternalReport(context);
	    progressProvider.worked(1);
	    LOGGER.info("Finished creating external report");
	    return true;
	} catch ( Exception ioe ) {
	    throw new RuntimeException(ioe);
	}
    }

    protected void renderExternalReport(PvmTaskContext context) throws IOException {
	// A new encryptor is built from the injected security config on each call.
	PvmSideEncryptor securityUtil = new PvmSideEncryptorImpl(pvmSecurityConfig);
	OutputContainer outputContainer = context.getOutputContainer();

	// The target file comes from the output container, and opening a FileOutputStream on it
	// replaces any existing content.
	File reportFile = outputContainer.getExternalReportFile();
	LOGGER.info("Writing external report to file: " + reportFile.getAbsolutePath());
	// Closing the writer also closes the stream returned by encryptForDrm; the file stream is
	// closed on its own when encryptForDrm throws.
	try ( OutputStream fileStream = new FileOutputStream(reportFile);
		Writer writer = new OutputStreamWriter(securityUtil.encryptForDrm(fileStream, context
		.getDestinationNames())) ) {
	    reportRenderer.render(EXTERNAL_TEMPLATE, context.getReport(), writer);
	}
    }

}
