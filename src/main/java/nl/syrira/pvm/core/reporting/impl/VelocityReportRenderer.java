/*
 * Renders a report by putting it into a fresh Velocity context under the name "report" and merging
 * the named template into the writer; setVelocityEngine must be called first, and any exception
 * from the merge is wrapped in RuntimeException.
 */
package nl.syrira.pvm.core.reporting.impl;

import java.io.Writer;

import nl.syrira.pvm.core.reporting.Report;
import nl.syrira.pvm.core.reporting.ReportRenderer;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;

public class VelocityReportRenderer implements ReportRenderer {
	private VelocityEngine velocityEngine;
	
	public void setVelocityEngine(VelocityEngine velocityEngine) {
		this.velocityEngine = velocityEngine;
	}

	public void render(String templateName, Report report, Writer writer) throws RuntimeException {
		Context ctx = new VelocityContext();
		ctx.put("report", report);
		
		try {
			velocityEngine.mergeTemplate(templateName, null, ctx, writer);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}
}
