/*
 * Runs the pseudonymization step. It opens a person reader on the input container, lets the parser
 * turn it into an iterator of binding results, and passes each bound person to the output
 * container. Only after the whole input succeeds is the output finished and true returned. Any
 * exception is logged, triggers the container's cleanup and gives false.
 */
package nl.syrira.domains.generic.pvm.tasks;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;

import nl.syrira.core.domain.Person;
import nl.syrira.pvm.core.io.OutputContainer;
import nl.syrira.pvm.core.io.PersonParser;
import nl.syrira.pvm.core.tasks.PvmTaskContext;
import nl.syrira.pvm.core.tasks.impl.AbstractTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.validation.BindingResult;

public class PvgPseudonimizeTask extends AbstractTask {

	private static final Logger LOGGER = LoggerFactory.getLogger(PvgPseudonimizeTask.class);

	/**
	 * Must be set through setPersonParser before execute is called.
	 */
	private PersonParser iteratingParser;
	
	public PvgPseudonimizeTask() {
		super();
	}
	
	public void setPersonParser(PersonParser iteratingParser) {
		this.iteratingParser = iteratingParser;
	}
	
	@Override
	public boolean execute(PvmTaskContext context) {
		LOGGER.info("Starting pseudonimization");
		OutputContainer outputContainer = context.getOutputContainer();
		// The reader is closed by try-with-resources on success and on failure alike.
		try (
			Reader personReader = context.getInputContainer().createPersonReader();
		) {
			Iterator personIterator = iteratingParser.createIterator(personReader);
			processPersons(personIterator, outputContainer);
			outputContainer.finishAnonimizationAndPseudonimization();
			LOGGER.info("Finished pseudonimization");
			return true;
		} catch (Exception e) {
			LOGGER.error("Failed to create", e);
			outputContainer.cleanupButLeaveInternalReportAndSyriraFileAlone();
			return false;
		}
	}
	
	private void processPersons(Iterator bindingResultIterator, OutputContainer outputContainer) throws IOException {
		int lineNumber = 1;
		while (bindingResultIterator.hasNext()) {
			BindingResult bindingResult = (BindingResult)bindingResultIterator.next();
			if (bindingResult != null) {
				Person person = (Person)bindingResult.getTarget();
				outputContainer.anonimizeAndPseudonimize(person);
			} else {
				LOGGER.warn("Unable to parse line {}", lineNumber);
			}
			lineNumber++;
		}
	}
	
}
