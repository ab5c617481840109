/*
 * Fills the report and writes it through the internal template to the output container's internal
 * report file, splitting WORK_AMOUNT progress units evenly over the two steps.
 */
package nl.syrira.pvm.core.tasks.impl;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import nl.syrira.pvm.core.progressprovider.ProgressProvider;
import nl.syrira.pvm.core.reporting.Report;
import nl.syrira.pvm.core.reporting.ReportRenderer;
import nl.syrira.pvm.core.tasks.PvmTaskContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CreateInternalReportTask extends AbstractTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(CreateInternalReportTask.class);
    /**
     * Two units: one after populate and one after rendering, so changing the steps means changing
     * this count.
     */
    public static final int WORK_AMOUNT = 2;
    public static final String INTERNAL_TEMPLATE = "report.vm";

    private ReportRenderer reportRenderer;

    public CreateInternalReportTask() {
	setTaskLabel("CreateInternalReportTask");
    }

    public void setReportRenderer(ReportRenderer reportRenderer) {
	this.reportRenderer = reportRenderer;
    }

    @Override
    public boolean execute(PvmTaskContext context) {
	LOGGER.info("Creating internal report");
	ProgressProvider progressProvider = context.getProgressProvider();
	Report report = context.getReport();
	progressProvider.startTask(getTaskLabel(), WORK_AMOUNT);

	try {
	    report.populate();
	    progressProvider.worked(1);
	    renderInternalReport(context.getOutputContainer().getInternalReportFile(), report);
	    progressProvider.worked(1);
	    LOGGER.info("Finished creating internal report");
	    return true;
	} catch ( IOException ioe ) {
	    throw new RuntimeException(ioe);
	}
    }

    protected void renderInternalReport(File reportFile, Report report) throws IOException {
	LOGGER.info("Writing internal report to file: " + reportFile.getAbsolutePath());
	// FileWriter truncates an existing file, and the finally below closes it even when rendering
	// throws.
	FileWriter fileWriter = new FileWriter(reportFile);
	try {
	    reportRenderer.render(INTERNAL_TEMPLATE, report, fileWriter);
	} finally {
	    fileWriter.close();
	}
    }

}
