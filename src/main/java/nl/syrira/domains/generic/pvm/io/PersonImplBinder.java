/*
 * Turns one parsed record of string fields into a PersonImpl and wraps it in a Spring binding
 * result under the object name "person".
 */
package nl.syrira.domains.generic.pvm.io;

import java.util.ArrayList;
import java.util.List;

import nl.syrira.core.domain.PersonImpl;
import nl.syrira.core.domain.Pseudonym;
import nl.syrira.core.domain.PseudonymImpl;
import nl.syrira.pvm.core.io.Binder;

import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindingResult;

public class PersonImplBinder implements Binder {

	private static final int IDX_REFERENCE_ID = 2;
	
	public BindingResult bind(String[] values) {
		List<Pseudonym> pseudonyms = new ArrayList<Pseudonym>();
		// Each field from index 3 onward becomes a pseudonym, in order. Fields 0 and 1 are never
		// read, and an array shorter than three fails when the reference is read. For example,
		// {a,b,R1,p1,p2} gives reference R1 with pseudonyms p1 and p2.
		for (int i=3 ; i < values.length ; i++) {
			Pseudonym pseudonym = new PseudonymImpl(values[i]);
			pseudonyms.add(pseudonym);
		}
		PersonImpl person = new PersonImpl(values[IDX_REFERENCE_ID], pseudonyms);
		return new BeanPropertyBindingResult(person, "person");
	}
	

}
