/*
 * Output container that writes each person unchanged through the superclass's object output. It
 * names its result file after the idz inside the given directory. It makes no internal report,
 * external report or data file and returns null for each of the three.
 */
package nl.syrira.domains.generic.pvm.io;

import java.io.File;
import java.io.IOException;

import nl.syrira.core.domain.Person;
import nl.syrira.core.marshalling.StreamingMarshaller;
import nl.syrira.pvm.core.io.AbstractOutputContainer;
import nl.syrira.pvm.core.util.PvmSideEncryptor;

public class PvgOutputContainer extends AbstractOutputContainer {

	/**
	 * Only used to locate the result file. It is not created or checked here.
	 */
	private final File outputDirectory;
	
	public PvgOutputContainer(File outputDirectory, String idz, File originalFile,
			PvmSideEncryptor pvmSideEncryptor, StreamingMarshaller marshaller, String[] destinationNames) throws IOException {
		super(idz, originalFile, pvmSideEncryptor, marshaller, destinationNames);
		this.outputDirectory = outputDirectory;
	}
	
	public File getOutputDirectory() {
		return outputDirectory;
	}
	
	@Override
	public File createInternalReportFile(File originalFile, String idz) {
		return null;
	}

	@Override
	public File createExternalReportFile(File originalFile, String idz) {
		return null;
	}
	
	@Override
	public File createDataFile(File originalFile, String idz) {
		return null;
	}

	/**
	 * For idz "123" this is outputDirectory/pvg_123.syrira.
	 */
	@Override
	public File getSyriraFile() {
		return new File(outputDirectory, "pvg_" + getIdz()+".syrira");
	}
	

	@Override
	public void anonimizeAndPseudonimize(Object object) throws IOException {
		// Any object that is not a Person fails here with a ClassCastException before anything is
		// written.
		Person person = (Person)object;
		getObjectOutput().writeObject(person);  //nothing need to be anonimized
	}
	
	
}
