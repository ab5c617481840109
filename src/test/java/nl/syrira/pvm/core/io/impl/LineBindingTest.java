/*
 * Feeds semicolon-delimited text through the person parser, its line parser and a binder chosen
 * per record type, then checks the bound beans and the error codes that the properties processor
 * assigns. The delegating binder reads one column to pick the Patient or Treatment binder, and
 * each SpringDataBinder fills its bean and flags required or unconvertible fields.
 */
package nl.syrira.pvm.core.io.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.validation.BindingResult;
import org.springframework.validation.ObjectError;

class LineBindingTest {

	static class Patient {
		int lineNumber;
		String recordType;
		String bsn;
		Date birthDate;
	}

	static class Treatment {
		int lineNumber;
		String recordType;
		String code;
		Integer count;
	}

	@Test
	void linesOfTwoRecordTypesBindToTheirBeansAndErrorsGetTheirCodes() throws Exception {
		Properties codes = new Properties();
		codes.setProperty("required.LineBindingTest.Patient.bsn", "1001");
		codes.setProperty("typeMismatch.LineBindingTest.Patient.birthDate", "1002");
		PropertiesErrorProcessor errorProcessor = new PropertiesErrorProcessor();
		errorProcessor.setProperties(codes);
		DelegatingBinder delegatingBinder = new DelegatingBinder();
		// Index 2 is the first delimited column, so the letter at the start of each line picks the
		// binder.
		delegatingBinder.setSelectorField(2);
		delegatingBinder.setBinders(Map.of(
				"P", binder(Patient.class, "bsn, birthDate", errorProcessor, "bsn", "birthDate"),
				"T", binder(Treatment.class, "code", errorProcessor, "code", "count")));
		DelimitedLineParser lineParser = new DelimitedLineParser();
		lineParser.setDelimiter(";");
		lineParser.setBinder(delegatingBinder);
		PersonParserImpl personParser = new PersonParserImpl();
		personParser.setLineParser(lineParser);

		List<BindingResult> results = new ArrayList<>();
		personParser.createIterator(new StringReader("P;111222333;19800101\n\nT;A1;3\nx\nP;;someday\nT;B2;many\nQ;other\n"))
				.forEachRemaining(result -> results.add((BindingResult) result));

		assertEquals(5, results.size());
		Patient patient = (Patient) results.get(0).getTarget();
		assertEquals(List.of(1, "P", "111222333", new SimpleDateFormat("yyyyMMdd").parse("19800101")),
				List.of(patient.lineNumber, patient.recordType, patient.bsn, patient.birthDate));
		Treatment treatment = (Treatment) results.get(1).getTarget();
		assertEquals(List.of(3, "A1", 3), List.of(treatment.lineNumber, treatment.code, treatment.count));
		assertEquals(List.of(), codes(results.get(0)));
		assertEquals(5, ((Patient) results.get(2).getTarget()).lineNumber);
		assertEquals(List.of("1001", "1002"), codes(results.get(2)));
		// The sixth line cannot convert many to an Integer, and with no key for that error the
		// code becomes 9999.
		assertEquals(List.of("9999"), codes(results.get(3)));
		// Record type Q has no binder, so its line gives a null result.
		assertNull(results.get(4));
	}

	private static SpringDataBinder binder(Class<?> type, String requiredFields, PropertiesErrorProcessor errorProcessor,
			String field3, String field4) {
		SpringDataBinder binder = new SpringDataBinder();
		binder.setBeanClass(type);
		// Index 0 holds the line number and the delimited columns begin at index 2, as the
		// assertions show; index 1 is left unmapped.
		binder.setPropertyNames(Map.of("0", "lineNumber", "2", "recordType", "3", field3, "4", field4));
		binder.setPropertyEditors(Map.of("java.util.Date", new CustomDateEditor(new SimpleDateFormat("yyyyMMdd"), true)));
		binder.setRequiredFields(requiredFields);
		binder.setBindingErrorProcessor(errorProcessor);
		return binder;
	}

	private static List<String> codes(BindingResult result) {
		return result.getAllErrors().stream().map(ObjectError::getCode).toList();
	}
}
