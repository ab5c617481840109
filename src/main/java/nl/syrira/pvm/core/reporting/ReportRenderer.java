/*
 * Writes a Report to a Writer through a named template.
 */
package nl.syrira.pvm.core.reporting;

import java.io.IOException;
import java.io.Writer;

public interface ReportRenderer{
	public void render(String templateName, Report result, Writer writer) throws IOException;
	
}
