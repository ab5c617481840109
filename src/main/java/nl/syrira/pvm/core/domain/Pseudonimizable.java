/*
 * Declares one accessor that returns an untyped map of pseudonyms.
 */
package nl.syrira.pvm.core.domain;

import java.util.Map;

public interface Pseudonimizable {

	public Map getPseudonyms();
	
}
