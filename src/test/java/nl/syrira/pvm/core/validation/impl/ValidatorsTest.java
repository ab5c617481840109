/*
 * Runs each family of validators through a CompositeValidator and compares the error codes they
 * leave, in order. Record fields go through a SpringDataBinder, so dates and numbers arrive
 * converted and absent fields arrive null; the container checks instead validate a
 * PvgInputContainer directly through codes.
 */
package nl.syrira.pvm.core.validation.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.syrira.domains.generic.pvm.io.PvgInputContainer;
import nl.syrira.pvm.core.io.impl.SpringDataBinder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.propertyeditors.CustomDateEditor;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;
import org.springframework.validation.DefaultBindingErrorProcessor;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;
import org.springframework.validation.Validator;

/**
 * The validators, by rule family, each run through a CompositeValidator on a record bound by the
 * SpringDataBinder.
 */
class ValidatorsTest {

	static class Record {
		String bsn;
		String code;
		Integer count;
		Date birthDate;
		Date deathDate;
		String year;
		String phone;
		String email;
	}

	/**
	 * A name's position here is its column index for the binder, and validate looks names up in
	 * this list; an unlisted name makes indexOf return -1, and the array store then fails.
	 */
	private static final List<String> FIELDS = List.of("bsn", "code", "count", "birthDate", "deathDate", "year", "phone", "email");

	@TempDir
	Path dir;

	@Test
	void citizenServiceNumberPassesTheElevenProofAndLaterRulesWaitForTheFirstError() {
		BSNValidator bsn = property(new BSNValidator(Record.class, "1001"), "bsn");
		PatternValidator nineDigits = property(new PatternValidator(Record.class, "1002"), "bsn");
		nineDigits.setPattern("\\d{9}");
		CompositeValidator validator = composite(bsn, nineDigits);

		assertEquals(List.of(), validate(validator, "bsn=111222333"));
		// An absent bsn passes both rules.
		assertEquals(List.of(), validate(validator));
		assertEquals(List.of("1001"), validate(validator, "bsn=123456789"));
		// Ten digits fail the first rule; only 1001 is expected although the nine-digit pattern
		// would also fail, because once bsn has an error the later rule adds none.
		assertEquals(List.of("1001"), validate(validator, "bsn=1112223330"));
		// Eight digits pass the first rule and are caught only by the pattern.
		assertEquals(List.of("1002"), validate(validator, "bsn=12345672"));
	}

	@Test
	void valuesMustMatchPatternsListsFilesAndConstants() {
		PatternValidator phone = property(new PatternValidator(Record.class, "2001"), "phone");
		phone.setPattern("0\\d{9}");
		ValueInCollectionChecker code = property(new ValueInCollectionChecker(Record.class, "2002"), "code");
		// The list order does not matter, and Z passes as an ignored value even though it is not
		// listed.
		code.setStrings(new String[] { "B", "A" });
		code.setIgnore(Set.of("Z"));
		ValueInFileChecker email = property(new ValueInFileChecker(Record.class, "2003"), "email");
		email.setResource(new ByteArrayResource("a@example.org\nb@example.org\n".getBytes(StandardCharsets.UTF_8)));
		ConstantValueValidator year = new ConstantValueValidator(Record.class, "2004");
		year.setPropertyName("year");
		year.setValue("2024");
		CompositeValidator validator = composite(phone, code, email, year);

		assertEquals(List.of(), validate(validator, "phone=0612345678", "code=A", "email=b@example.org", "year=2024"));
		// Absent phone and email are not checked against their pattern or file.
		assertEquals(List.of(), validate(validator, "code=Z", "year=2024"));
		// Each failing rule adds its own code, in the order the composite holds the rules.
		assertEquals(List.of("2001", "2002", "2003", "2004"),
				validate(validator, "phone=612345678", "code=C", "email=c@example.org", "year=2023"));
	}

	@Test
	void numbersStayInRangeAndPropertiesArePresentWhenRequired() {
		NumberInRangeValidator count = new NumberInRangeValidator(Record.class, "3001");
		count.setPropertyName("count");
		count.setLowerBound(1);
		// Both bounds are inclusive, so 1 and 10 pass while 0 and 11 fail.
		count.setUpperBound(10);
		AnyPropertySetValidator contact = new AnyPropertySetValidator(Record.class, "3002");
		contact.setProperties(new String[] { "phone", "email" });
		// email is required only when phone is set; with neither set, the contact rule reports
		// 3002 instead.
		ConditionalRequiredPropertyValidator emailWithPhone = property(new ConditionalRequiredPropertyValidator(Record.class, "3003"), "email");
		emailWithPhone.setReferenceProperty("phone");
		CompositeValidator validator = composite(count, contact, emailWithPhone);

		assertEquals(List.of(), validate(validator, "count=1", "phone=0612345678", "email=a@example.org"));
		assertEquals(List.of(), validate(validator, "count=10", "email=a@example.org"));
		assertEquals(List.of("3001", "3002"), validate(validator, "count=0"));
		assertEquals(List.of("3001", "3003"), validate(validator, "count=11", "phone=0612345678"));
	}

	@Test
	void datesAreComparedWithNowOtherDatesAndYears() {
		DateInPastValidator inPast = property(new DateInPastValidator(Record.class, "4001"), "birthDate");
		DateAfterReferenceValidator diedAfterBirth = property(new DateAfterReferenceValidator(Record.class, "4002"), "deathDate");
		diedAfterBirth.setReferenceProperty("birthDate");
		DateBeforeReferenceValidator bornBeforeDeath = property(new DateBeforeReferenceValidator(Record.class, "4003"), "birthDate");
		bornBeforeDeath.setReferenceProperty("deathDate");
		// With equal dates allowed, a birth on the death date passes this rule, while the strict
		// death-after-birth rule still fails, as the second case shows.
		bornBeforeDeath.setAllowEquals(true);
		DateAfterYearValidator bornInOrAfterYear = property(new DateAfterYearValidator(Record.class, "4004"), "birthDate");
		bornInOrAfterYear.setReferenceProperty("year");
		DateYearBetweenValuesValidator diedInCentury = property(new DateYearBetweenValuesValidator(Record.class, "4005"), "deathDate");
		diedInCentury.setLower(1900);
		diedInCentury.setUpper(2000);
		DateBeforeYearValidator diedInOrBeforeYear = property(new DateBeforeYearValidator(Record.class, "4006"), "deathDate");
		diedInOrBeforeYear.setReferenceProperty("year");
		CompositeValidator validator = composite(inPast, diedAfterBirth, bornBeforeDeath, bornInOrAfterYear, diedInCentury, diedInOrBeforeYear);

		assertEquals(List.of(), validate(validator, "birthDate=19900101", "deathDate=19901231", "year=1990"));
		assertEquals(List.of("4002"), validate(validator, "birthDate=19900101", "deathDate=19900101", "year=1990"));
		assertEquals(List.of("4002", "4003"), validate(validator, "birthDate=19900102", "deathDate=19900101", "year=1990"));
		// A birth date in 2150 lies after today, giving 4001, and the death-date rules have no
		// date to check.
		assertEquals(List.of("4001"), validate(validator, "birthDate=21500101", "year=1800"));
		// A birth in 1850 is before the year 1870 and a death in 1900 is after it, giving 4004 and
		// 4006; 1900 itself is inside the inclusive 1900 to 2000 range.
		assertEquals(List.of("4004", "4006"), validate(validator, "birthDate=18500101", "deathDate=19000101", "year=1870"));
		// A death in 2001 leaves the range, and 4005 is the only code expected, though 2001 is
		// also after the year 1990; this matches the first test, where a property's first error
		// stops later rules.
		assertEquals(List.of("4005"), validate(validator, "birthDate=19900101", "deathDate=20010101", "year=1990"));
	}

	@Test
	void inputContainerMustExistAndCarryAnAcceptedName() throws Exception {
		InputContainerValidator container = new InputContainerValidator();
		container.setFileNamePattern(".*\\.zip");
		container.setCodeDoesNotExist("5001");
		container.setCodeNotReadable("5002");
		container.setCodeInvalidFilename("5003");
		InputFileNameValidator fileName = new InputFileNameValidator();
		fileName.setFilenamePatterns(List.of(".*\\.zip", ".*\\.ZIP"));
		fileName.setCodeInvalidFilename("5004");
		CompositeValidator validator = composite(container, fileName);

		File delivery = Files.writeString(dir.resolve("delivery.zip"), "zip").toFile();
		assertEquals(List.of(), codes(validator, new PvgInputContainer(delivery)));
		// A missing file with an accepted name gives only the does-not-exist code, not the
		// not-readable code as well.
		assertEquals(List.of("5001"), codes(validator, new PvgInputContainer(new File(dir.toFile(), "gone.zip"))));
		// Both validators report a wrong name: the container's name check comes before its
		// existence check, and the file-name validator then adds 5004.
		assertEquals(List.of("5003", "5001", "5004"), codes(validator, new PvgInputContainer(new File(dir.toFile(), "gone.txt"))));
	}

	private static <T extends PropertyValidator> T property(T validator, String propertyName) {
		validator.setPropertyName(propertyName);
		return validator;
	}

	private static CompositeValidator composite(Validator... validators) {
		CompositeValidator composite = new CompositeValidator();
		composite.setValidators(List.of(validators));
		return composite;
	}

	/**
	 * Binds "field=value" pairs to a Record as a caller's binder does, validates it and returns
	 * the error codes.
	 */
	private static List<String> validate(Validator validator, String... fieldsAndValues) {
		String[] values = new String[FIELDS.size()];
		for (String fieldAndValue : fieldsAndValues) {
			// The limit of 2 keeps any further = inside the value.
			String[] pair = fieldAndValue.split("=", 2);
			values[FIELDS.indexOf(pair[0])] = pair[1];
		}
		Map<String, String> propertyNames = new HashMap<>();
		for (int i = 0; i < FIELDS.size(); i++) {
			propertyNames.put(Integer.toString(i), FIELDS.get(i));
		}
		SpringDataBinder binder = new SpringDataBinder();
		binder.setBeanClass(Record.class);
		binder.setPropertyNames(propertyNames);
		binder.setPropertyEditors(Map.of("java.util.Date", new CustomDateEditor(new SimpleDateFormat("yyyyMMdd"), true)));
		binder.setBindingErrorProcessor(new DefaultBindingErrorProcessor());
		BindingResult result = binder.bind(values);
		validator.validate(result.getTarget(), result);
		return codes(result);
	}

	private static List<String> codes(Validator validator, Object target) {
		// A fresh result named input collects the errors for a target that was not bound from a
		// line.
		Errors errors = new BeanPropertyBindingResult(target, "input");
		validator.validate(target, errors);
		return codes(errors);
	}

	private static List<String> codes(Errors errors) {
		List<String> codes = new ArrayList<>();
		for (ObjectError error : errors.getAllErrors()) {
			codes.add(error.getCode());
		}
		return codes;
	}
}
