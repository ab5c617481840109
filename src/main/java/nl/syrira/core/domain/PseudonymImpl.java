package nl.syrira.core.domain;

public class PseudonymImpl implements Pseudonym {

	private final String name;
	private final String value;

	/**
	 * A pseudonym without a name, as read from a pseudonyms file.
	 */
	public PseudonymImpl(String value) {
		this(null, value);
	}

	public PseudonymImpl(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}
}
