/*
 * Builds a task context around a one-file input and an output container, reports two lines into a
 * ReportImpl, then runs the internal and external report tasks with one Velocity renderer. The
 * internal task writes an HTML report beside the input, and the external one writes a CSV that the
 * test opens with CmsTestSupport and the drm key before comparing it. Both tasks take the report
 * and containers from the shared context, so the report must be filled before they run.
 */
package nl.syrira.pvm.core.tasks.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import nl.syrira.core.crypto.CmsTestSupport;
import nl.syrira.core.crypto.PvmSecurityConfig;
import nl.syrira.core.marshalling.StreamingMarshaller;
import nl.syrira.domains.generic.pvm.io.PvgInputContainer;
import nl.syrira.pvm.core.io.AbstractOutputContainer;
import nl.syrira.pvm.core.io.OutputContainer;
import nl.syrira.pvm.core.reporting.impl.ReportImpl;
import nl.syrira.pvm.core.reporting.impl.VelocityReportRenderer;
import nl.syrira.pvm.core.tasks.PvmTaskContextImpl;
import nl.syrira.pvm.core.util.impl.PvmSideEncryptorImpl;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.validation.DirectFieldBindingResult;

class ReportTasksTest {

	static class Record {
		/**
		 * When bsn is rejected below, this field value, 123, appears in the report's value column.
		 */
		String bsn = "123";
	}

	@TempDir
	Path dir;

	@Test
	void reportIsRenderedIntoTheInternalAndEncryptedExternalReport() throws Exception {
		File input = Files.writeString(dir.resolve("in.zip"), "input").toFile();
		PvmSecurityConfig security = new PvmSecurityConfig();
		security.setSigningKeystore(CmsTestSupport.SENDER);
		security.setCmtCertificate(new File("stubs/cmt.crt"));
		security.setDestinationCertificates(new File("stubs/destinations"));
		security.setEncryptionAlgorithm("AES256_CBC");
		security.setSignatureAlgorithm("SHA256withRSA");
		String[] destinations = { "drm" };
		// The empty override leaves record data untouched, because this test writes only reports.
		OutputContainer output = new AbstractOutputContainer("idz", input, new PvmSideEncryptorImpl(security),
				new StreamingMarshaller(), destinations) {
			@Override
			public void anonimizeAndPseudonimize(Object data) {
			}
		};
		PvmTaskContextImpl context = new PvmTaskContextImpl("idz", new PvgInputContainer(input), output, new Properties(), destinations);
		ReportImpl report = new ReportImpl();
		// Errors with code 3000 are dropped, so the reject of 3000 below adds nothing to the
		// expected output.
		report.setIgnoreCodes(Set.of("3000"));
		report.setPropertyEditors(Map.of());
		StaticMessageSource messages = new StaticMessageSource();
		messages.addMessage("1001", Locale.getDefault(), "BSN {0} is not valid");
		report.setMessageSource(messages);
		context.setReport(report);

		// A line without errors still counts toward the total of 2 but not toward the lines with
		// errors.
		report.report(1, new DirectFieldBindingResult(new Record(), "Record"));
		DirectFieldBindingResult errors = new DirectFieldBindingResult(new Record(), "Record");
		errors.rejectValue("bsn", "1001", new Object[] { "123" }, null);
		errors.reject("3000");
		// The source has no message for unknown, and the expected output lists it under code 9999
		// with the original code as its message.
		errors.reject("unknown");
		report.report(2, errors);

		VelocityEngine engine = new VelocityEngine();
		engine.setProperty("resource.loaders", "class");
		engine.setProperty("resource.loader.class.class", ClasspathResourceLoader.class.getName());
		engine.init();
		VelocityReportRenderer renderer = new VelocityReportRenderer();
		renderer.setVelocityEngine(engine);
		CreateInternalReportTask internal = new CreateInternalReportTask();
		internal.setReportRenderer(renderer);
		CreateExternalReportTask external = new CreateExternalReportTask();
		external.setReportRenderer(renderer);
		external.setSecurityConfig(security);

		assertTrue(internal.execute(context));
		assertTrue(external.execute(context));

		String html = Files.readString(dir.resolve("in.zip.html"));
		for (String expected : new String[] { "<h1>Report in.zip</h1>", "Record.total</td><td>2</td>",
				"<td>Lines with errors</td><td>1</td>", "<td>2</td><td>1001</td><td>bsn</td><td>123</td><td>BSN 123 is not valid</td>",
				"<td>2</td><td>9999</td><td></td><td></td><td>unknown</td>" }) {
			assertTrue(html.contains(expected), html);
		}
		byte[] csv = CmsTestSupport.open(Files.readAllBytes(dir.resolve("in-zip.csv")), CmsTestSupport.DRM);
		assertEquals("line;code;field;value;message\n2;1001;bsn;123;BSN 123 is not valid\n2;9999;;;unknown\n",
				new String(csv, StandardCharsets.UTF_8));
		// Lets the output container clean up its working files once the assertions are done.
		output.cleanupButLeaveInternalReportAndSyriraFileAlone();
	}
}
