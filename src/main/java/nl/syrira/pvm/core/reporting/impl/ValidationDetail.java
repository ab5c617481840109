/*
 * Holds one validation error for a report line: numeric code, record reference, resolved message,
 * field label and rejected value. Non-numeric codes become 9999, type is the code divided by 1000
 * (2105 gives 2), and ordering compares codes only, so ReportImpl's TreeMap treats details with
 * equal codes as one key.
 */
package nl.syrira.pvm.core.reporting.impl;

import org.apache.commons.lang3.StringUtils;

public class ValidationDetail implements Comparable {
	private int lineNumber;

	private Integer code;

	private String reference;

	private String message;

	private String fieldName;

	private String value;
	
	private int type;

	@SuppressWarnings("unused")
	private ValidationDetail(){
	}
	
	public ValidationDetail(int lineNumber, String code, String reference, String message, String fieldName, String value) {
		super();
		this.lineNumber = lineNumber;
		this.code = StringUtils.isNumeric(code) ? Integer.valueOf(code) : Integer.valueOf(9999);
		this.reference = reference;
		this.message = message;
		this.fieldName = fieldName;
		this.value = value;
		this.type = this.code / 1000;
	}

	public int compareTo(Object other) {
		ValidationDetail otherError = (ValidationDetail) other;
		return code.compareTo(otherError.code);
	}

	public Integer getCode() {
		return code;
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Line numbers of zero or below are exposed as null.
	 */
	public Integer getLineNumber() {
		return (lineNumber > 0) ? Integer.valueOf(lineNumber) : null;
	}

	public String getMessage() {
		return message;
	}


	public String getReference() {
		return reference;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}
	
	
	
}
