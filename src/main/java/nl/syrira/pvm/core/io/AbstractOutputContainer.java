/*
 * Sets up the output side of one run in the input file's folder. The constructor names the sibling
 * output files from the input file and idz. It opens an encrypted, marshalled stream into the
 * pseudonym file and, when a data file is named, an encrypted buffered text writer into it.
 * Subclasses write through getObjectOutput, and finishAnonimizationAndPseudonimization closes both
 * streams so the files are complete. Multipart parts stored with setParts become an HTTP entity on
 * request, and cleanup closes the streams before deleting the generated files.
 */
package nl.syrira.pvm.core.io;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;

import nl.syrira.core.marshalling.StreamingMarshaller;
import nl.syrira.pvm.core.util.FileDelete;
import nl.syrira.pvm.core.util.PvmSideEncryptor;

import org.apache.hc.client5.http.entity.mime.FormBodyPart;
import org.apache.hc.client5.http.entity.mime.HttpMultipartMode;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.core5.http.HttpEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractOutputContainer implements OutputContainer {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractOutputContainer.class);

    private final ObjectOutput objectOutput;
    private final Writer dataWriter;
    private final File dataFile;
    private final File pseudonymFile;
    private final File internalReportFile;
    private final File externalReportFile;
    private final String idz;
    private final File inputFile;
    /**
     * Volatile so parts set by one thread are seen by another that builds the request entity.
     */
    private volatile FormBodyPart[] parts;

    /**
     * The file-naming methods are overridable and run here, before any subclass constructor body,
     * so overrides must not rely on subclass fields.
     */
    public AbstractOutputContainer(String idz, File inputFile, PvmSideEncryptor pvmSideEncryptor, StreamingMarshaller marshaller,
            String[] destinationNames) throws IOException {
        this.idz = idz;
        pseudonymFile = createPseudonymFile(inputFile, idz);
        dataFile = createDataFile(inputFile, idz);
        internalReportFile = createInternalReportFile(inputFile, idz);
        externalReportFile = createExternalReportFile(inputFile, idz);
        this.inputFile = inputFile;

        // Buffering sits inside the encryptor, so plain bytes are batched before encryption.
        OutputStream objectOutputStream = pvmSideEncryptor.encryptForCmt(new BufferedOutputStream(new FileOutputStream(pseudonymFile)));
        objectOutput = marshaller.createOutput(objectOutputStream);
        // The default createDataFile never returns null, so this branch only matters for an
        // override that returns null.
        if (dataFile != null) {
            OutputStream outputStr = new FileOutputStream(dataFile);
            OutputStream encryptOutputStream = pvmSideEncryptor.encryptForDrm(outputStr, destinationNames);
            Writer writer = new OutputStreamWriter(encryptOutputStream);
            dataWriter = new BufferedWriter(writer);
        } else {
            dataWriter = null;
        }
    }

    public String getIdz() {
        return idz;
    }

    public File createExternalReportFile(File originalFile, String idz) {
        // Dots become dashes, so input data.zip yields data-zip.csv, while the internal report
        // becomes data.zip.html.
        String externalReportFileName = originalFile.getName().replace('.', '-') + ".csv";
        return new File(originalFile.getParentFile(), externalReportFileName);
    }

    public File createInternalReportFile(File originalFile, String idz) {
        return new File(originalFile.getParentFile(), originalFile.getName() + ".html");
    }

    public File createDataFile(File originalFile, String idz) {
        // The name ignores idz, so every run over inputs in the same folder targets the same data
        // file.
        return new File(originalFile.getParent(), "patient-s0.txt");
    }

    public File createPseudonymFile(File originalFile, String idz) {
        return new File(originalFile.getParent(), String.format("%s-pseudonyms.xml", idz));
    }

    @Override
    public File getInternalReportFile() {
        return internalReportFile;
    }

    @Override
    public File getAnonimizedOutputFile() {
        return dataFile;
    }

    @Override
    public File getPseudonimizedOutputFile() {
        return pseudonymFile;
    }

    protected ObjectOutput getObjectOutput() {
        return objectOutput;
    }

    @Override
    public File getExternalReportFile() {
        return externalReportFile;
    }

    @Override
    public File getSyriraFile() {
        // Built on each call rather than stored, and it is not removed by cleanup.
        return new File(inputFile.getParentFile(), idz + ".syrira");
    }

    @Override
    public FormBodyPart[] getParts() {
        return parts;
    }

    @Override
    public void setParts(FormBodyPart[] parts) {
        this.parts = parts;
    }

    /**
     * Reads the parts set by setParts, so that call must come first.
     */
    @Override
    public HttpEntity getRequestEntity() {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.LEGACY);
        for (FormBodyPart part : parts) {
            builder.addPart(part);
        }
        return builder.build();
    }

    @Override
    public void finishAnonimizationAndPseudonimization() {
        try {
            // A failure here is only logged at debug level, so the data writer still gets closed.
            objectOutput.close();
        } catch (IOException e) {
            LOGGER.debug(e.getMessage(), e);
        }
        // Closing flushes the BufferedWriter and the encrypting stream; an error here is rethrown
        // unchecked.
        if (dataWriter != null) {
            try {
                dataWriter.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Override
    public void cleanupButLeaveInternalReportAndSyriraFileAlone() {
        // Closes the streams first so the files are no longer held open when they are deleted.
        finishAnonimizationAndPseudonimization();
        if (pseudonymFile != null) {
            FileDelete.delete(pseudonymFile);
        }
        if (dataFile != null) {
            FileDelete.delete(dataFile);
        }
        if (externalReportFile != null) {
            FileDelete.delete(externalReportFile);
        }
    }
}
