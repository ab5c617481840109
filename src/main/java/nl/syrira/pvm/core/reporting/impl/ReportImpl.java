/*
 * Collects validation results per input line. report() counts each binding target under a
 * per-class counter, and for each error whose code is not ignored builds a ValidationDetail with a
 * resolved message, field label and rejected value. Every detail goes into an ordered list, while
 * validationErrors keeps one representative detail per numeric code with its occurrence count,
 * sorted by code. setMessageSource, setIgnoreCodes and setPropertyEditors must be called before
 * report(), since it dereferences all three. Getters expose counters, details, timing and an extra
 * key/value map for VelocityReportRenderer's template.
 */
package nl.syrira.pvm.core.reporting.impl;

import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import nl.syrira.pvm.core.io.InputContainer;
import nl.syrira.pvm.core.reporting.Report;
import nl.syrira.pvm.core.tasks.PvmTaskContext;

import org.apache.commons.lang3.ClassUtils;
import org.springframework.context.MessageSource;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

public class ReportImpl implements Report {
	protected static final String CTR_TOTAL = "total";

	/**
	 * Maps one representative detail per code to how often that code occurred; keys are ordered
	 * and compared by ValidationDetail.compareTo, which looks at the numeric code only.
	 */
	private SortedMap<ValidationDetail, Integer> validationErrors;

	private List<ValidationDetail> validationDetails;

	/**
	 * Error codes, as strings, whose errors are skipped entirely.
	 */
	private Set ignoreCodes;

	/**
	 * Counts report() calls whose binding result had any error, once per line however many errors
	 * it holds.
	 */
	private int errorLines;

	/**
	 * Keyed by the exact runtime class of a value, so a subclass instance does not match its
	 * parent's editor.
	 */
	private Map<Class, PropertyEditor> propertyEditors;

	private MessageSource messageSource;

	/**
	 * Keys are the target's short class name, a dot and the counter name: a target of class
	 * a.b.Row counts under "Row.total".
	 */
	private Map<String, Integer> counters;

	private PvmTaskContext taskContext;
	
	private InputContainer inputContainer;

	/**
	 * Set in reset(); getStop() returns the current time, so the pair brackets the run only when
	 * getStop() is read at the end.
	 */
	private Date start;
	
	private Map<String, Object> other;
	
	public ReportImpl() {
		this.reset();
	}

	/**
	 * Recreates the collections, start time and error-line count; ignore codes, editors, message
	 * source and the context links keep their values.
	 */
	protected void reset() {
		validationErrors = new TreeMap();

		validationDetails = new ArrayList();

		counters = new HashMap();

		start = new Date();
		
		other = new HashMap<String, Object>();
		
		errorLines = 0;
	}

	/**
	 * Called once per input record; the binding target must be non-null because incCounter reads
	 * its class.
	 */
	public void report(int lineNumber, BindingResult bindingResult) {
		Object target = bindingResult.getTarget();

		incCounter(CTR_TOTAL, target);

		if (bindingResult.hasErrors()) {
			errorLines++;
			
			// The target's toString() identifies the record in every detail produced from this
			// line.
			String referenceValue = createReferenceValue(target);

			String fieldName;
			String value;

			// create details
			for (Iterator i = bindingResult.getAllErrors().iterator(); i.hasNext();) {
				ObjectError objectError = (ObjectError) i.next();

				// try to get field
				fieldName = null;
				value = null;
				// Field errors supply a field name and rejected value; global errors use their
				// first argument, if any, as the value.
				if (objectError instanceof FieldError) {
					FieldError fieldError = (FieldError) objectError;
					fieldName = fieldError.getField();
					value = this.createStringValue(fieldError.getRejectedValue());
				} else {
					Object[] arguments = objectError.getArguments();
					if ((arguments != null) && (arguments.length > 0)) {
						value = createStringValue(arguments[0]);
					}
				}

				String code = objectError.getCode();

				// Ignored codes yield no detail and no count, though the line was already added to
				// errorLines.
				if (!ignoreCodes.contains(code)) {
					// create message
					if ((fieldName != null) && (!"".equals(fieldName))) {
						fieldName = resolve(fieldName, null, fieldName);
					} else {
						fieldName = resolve(code + ".field", null, "");
					}

					ValidationDetail validationDetail = new ValidationDetail(lineNumber, code, referenceValue,
							resolve(code, objectError.getArguments(), code), fieldName, value);
					
					// Stored in the full list first, then folded into the per-code counts.
					storeValidationDetail(validationDetail, target);

					processValidationDetail(validationDetail, target);
				}
			}
		}
	}

	/**
	 * Read-increment-write on the map: the first call for "Row.total" stores 1, the next stores 2.
	 */
	protected void incCounter(String counter, Object target) {
		String counterName = ClassUtils.getShortClassName(target.getClass()) + "." + counter;
		int value = (counters.containsKey(counterName)) ? counters.get(counterName).intValue() : 0;
		value++;
		counters.put(counterName, Integer.valueOf(value));
	}

	/**
	 * Uses the JVM default locale; the default value is returned when the key is missing.
	 */
	protected String resolve(String key, Object[] arguments, String defaultValue) {
		return messageSource.getMessage(key, arguments, defaultValue, Locale.getDefault());
	}

	/**
	 * null becomes ""; an editor registered for the exact class formats the value through setValue
	 * and getAsText, otherwise toString() is used.
	 */
	private String createStringValue(Object orgValue){
		String value = "";
		if (orgValue != null)
		{
			if (propertyEditors.containsKey(orgValue.getClass()))
			{
				PropertyEditor propertyEditor = propertyEditors.get(orgValue.getClass());
				propertyEditor.setValue(orgValue);
				value = propertyEditor.getAsText();
			}
			else
			{
				value = orgValue.toString();
			}
			
		}
		return value;
	}

	protected String createReferenceValue(Object target) {
		return (target == null) ? "" : target.toString();
	}

	protected void processValidationDetail(ValidationDetail validationDetail, Object target) {
		// make sure validationDetail is counted
		int count = 1;
		boolean found = false;
		ValidationDetail matching = validationDetail;

		for (Iterator iterator = validationErrors.keySet().iterator(); (iterator.hasNext()) && (!found);) {
			ValidationDetail detail = (ValidationDetail) iterator.next();
			if (detail.getCode().equals(validationDetail.getCode())) {
				count = validationErrors.get(detail).intValue() + 1;
				matching = detail;
				found = true;
			}
		}

		validationErrors.put(matching, Integer.valueOf(count));
	}

	protected void storeValidationDetail(ValidationDetail validationDetail, Object target) {
		validationDetails.add(validationDetail);
	}

	public Iterator getValidationDetails() {
		return validationDetails.iterator();
	}

	public List getValidationDetailsComplete() {
		return validationDetails;
	}

	public Map getValidationErrors() {
		return validationErrors;
	}

	/**
	 * Collects the distinct codes as strings; non-numeric codes appear as "9999" because
	 * ValidationDetail replaces them.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Set getErrorCodes() {
		Set<String> result = new HashSet<String>();
		for (Iterator i = validationErrors.keySet().iterator(); i.hasNext();) {
			String code = ((ValidationDetail) i.next()).getCode().toString();
			result.add(code);
		}
		return result;
	}

	public void setIgnoreCodes(Set ignoreCodes) {
		this.ignoreCodes = ignoreCodes;
	}

	/**
	 * Keys are class names resolved by ClassUtils.getClass; an unknown name is rethrown as
	 * RuntimeException after the earlier entries were already added.
	 */
	public void setPropertyEditors(Map propertyEditors) {
		try {
			this.propertyEditors = new HashMap();
			for (Iterator i = propertyEditors.keySet().iterator(); i.hasNext();) {
				Object className = i.next();
				this.propertyEditors.put(ClassUtils.getClass(className.toString()), (PropertyEditor) propertyEditors.get(className));
			}
		} catch (ClassNotFoundException cnfe) {
			throw new RuntimeException(cnfe);
		}

	}

	/**
	 * Takes the full key such as "Row.total"; keys never counted read as 0.
	 */
	public int getCounterValue(String counterName) {
		return counters.containsKey(counterName) ? counters.get(counterName).intValue(): 0;
		
	}

	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}

	public void populate() {
	}

	/**
	 * True once any non-ignored error was counted; errorLines alone does not decide it.
	 */
	public boolean hasFatalErrors() {
		return !validationErrors.isEmpty();
	}

	public Map getCounters() {
		return counters;
	}

	public void setTaskContext(PvmTaskContext task) {
		this.taskContext = task;
	}

	public PvmTaskContext getTaskContext() {
		return taskContext;
	}
	
	public void setInputContainer(InputContainer inputContainer){
		this.inputContainer = inputContainer;
	}
	
	public InputContainer getInputContainer(){
		return inputContainer;
	}

	public Date getStart() {
		return start;
	}

	/**
	 * Builds a new timestamp on every call rather than returning a stored stop time.
	 */
	public Date getStop() {
		return new Date();
	}

	public Map getOther() {
		return other;
	}

	public void add(String key, Object value) {
		other.put(key, value);
	}

	public int getErrorLines() {
		return errorLines;
	}
}
