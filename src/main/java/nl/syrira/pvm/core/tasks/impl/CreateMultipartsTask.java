/*
 * Builds the multipart form parts for a request and stores them on the output container. A
 * subclass supplies the text parameters, and execute turns them into plain-text parts. It then
 * appends file parts for the intermediate results and for each payload entry of the input
 * container, passing the payload streams through encryptForDrm for the context's destination names
 * first. Progress advances one of WORK_UNITS per stage, and any exception while building is logged
 * and turned into a false result.
 */
package nl.syrira.pvm.core.tasks.impl;

import com.sun.xml.messaging.saaj.packaging.mime.internet.MimeUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import nl.syrira.core.util.FileAsMultipartFile;
import nl.syrira.core.util.InputStreamMultiPartFile;
import nl.syrira.pvm.core.io.InputContainer;
import nl.syrira.pvm.core.io.OutputContainer;
import nl.syrira.pvm.core.progressprovider.ProgressProvider;
import nl.syrira.pvm.core.tasks.PvmTaskContext;
import nl.syrira.pvm.core.util.PvmSideEncryptor;

import org.apache.hc.client5.http.entity.mime.FormBodyPart;
import org.apache.hc.client5.http.entity.mime.FormBodyPartBuilder;
import org.apache.hc.client5.http.entity.mime.InputStreamBody;
import org.apache.hc.client5.http.entity.mime.StringBody;
import org.apache.hc.core5.http.ContentType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

public abstract class CreateMultipartsTask extends AbstractTask {
    /**
     * The pseudonymized persons part uses this type; createFileParts parses it, so it must stay a
     * valid media type with a supported charset, or the part is skipped.
     */
    public static final String CONTENT_TYPE_PSEUDOMIZED_PERSONS = "text/xml; charset=UTF-8";
    public static final String CONTENT_TYPE_OTHER = "application/octet-stream; charset=ISO-8859-1";

    /**
     * One unit per stage in execute: parameters, parameter parts, file parts, and storing the
     * parts.
     */
    public static final int WORK_UNITS = 4;

    private static final Logger LOGGER = LoggerFactory.getLogger(CreateMultipartsTask.class);

    /**
     * Injected encryptor for the payload streams; it must be set before execute.
     */
    private PvmSideEncryptor pvmSideEncryptor;

    public CreateMultipartsTask() {
	setTaskLabel("CreateMultipartsTask");
    }

    public void setPvmSideEncryptor(PvmSideEncryptor pvmSideEncryptor) {
	this.pvmSideEncryptor = pvmSideEncryptor;
    }

    @Override
    public boolean execute(PvmTaskContext context) {
	ProgressProvider progressProvider = context.getProgressProvider();
	InputContainer inputContainer = context.getInputContainer();
	OutputContainer outputContainer = context.getOutputContainer();

	LOGGER.info("Creating multiparts");
	progressProvider.startTask(getTaskLabel(), WORK_UNITS);

	try {
	    Map<String, String> parametersMap = createParameters(context);
	    progressProvider.worked(1);
	    // Copied into an ArrayList because createParameterParts may return the immutable
	    // Collections.emptyList, which would reject the addAll below.
	    List<FormBodyPart> partList = new ArrayList<FormBodyPart>(createParameterParts(parametersMap));
	    progressProvider.worked(1);
	    partList.addAll(createFileParts(context, inputContainer, pvmSideEncryptor));
	    progressProvider.worked(1);

	    // Parts keep list order: parameter parts, then intermediate result files, then encrypted
	    // payload files.
	    FormBodyPart[] parts = new FormBodyPart[partList.size()];
	    partList.toArray(parts);
	    LOGGER.info("Number of parts:" + parts.length);
	    outputContainer.setParts(parts);
	    progressProvider.worked(1);

	    LOGGER.info("Finished creating multiparts");
	    return true;
	} catch ( Exception e ) {
	    LOGGER.error("Something went wrong while creating multiparts", e);
	    return false;
	}
    }

    /**
     * Fixed form field name; the container argument is not used.
     */
    public String getPseudonimizedPersonsName(OutputContainer outputContainer) {
	return "pseudonomizedPersons";
    }

    /**
     * Adds a suffix to the external report file's name, so a file named external.html becomes the
     * part external.html.report.
     */
    public String getExternalReportName(OutputContainer outputContainer) {
	return outputContainer.getExternalReportFile().getName() + ".report";
    }

    /**
     * The part name is the anonymized file's own name, so a null file throws here; the caller
     * checks for null first.
     */
    public String getAnonimizedDataName(OutputContainer outputContainer) {
	return outputContainer.getAnonimizedOutputFile().getName();
    }

    abstract protected Map<String, String> createParameters(PvmTaskContext context)
	    throws CertificateEncodingException, NoSuchAlgorithmException;

    private List<FormBodyPart> createFileParts(PvmTaskContext context, InputContainer inputContainer,
	    PvmSideEncryptor pvmSideEncryptor) throws IOException {
	List<MultipartFile> multipartFileList = new ArrayList<MultipartFile>();
	// Intermediate results are added before the payload so they come first in the form.
	multipartFileList.addAll(createFileAsMultipartFilesForIntermediateResults(context.getOutputContainer()));
	multipartFileList.addAll(createFileAsMultipartFilesForPayload(inputContainer, pvmSideEncryptor, context
		.getDestinationNames()));
	if (LOGGER.isDebugEnabled()) {
	    LOGGER.debug("Creating fileparts");
	    for ( MultipartFile file : multipartFileList ) {
		LOGGER.debug(String.valueOf(file));
	    }
	}
	return createFileParts(multipartFileList);
    }

    /**
     * The pseudonymized persons file is always added, with no existence check. The anonymized
     * output and the external report are added only when the file is non-null and exists on disk.
     */
    protected List<MultipartFile> createFileAsMultipartFilesForIntermediateResults(OutputContainer outputContainer) {
	List<MultipartFile> result = new ArrayList<MultipartFile>();

	FileAsMultipartFile pseudonimizedPersonsFile = new FileAsMultipartFile(
		getPseudonimizedPersonsName(outputContainer), outputContainer
			.getPseudonimizedOutputFile(),
		CONTENT_TYPE_PSEUDOMIZED_PERSONS);
	result.add(pseudonimizedPersonsFile);

	File anonimizedOutputFile = outputContainer.getAnonimizedOutputFile();

	if (anonimizedOutputFile != null && anonimizedOutputFile.exists()) {
	    FileAsMultipartFile anonimizedDataFile = new FileAsMultipartFile(
		    getAnonimizedDataName(outputContainer), anonimizedOutputFile, CONTENT_TYPE_OTHER);
	    result.add(anonimizedDataFile);
	}

	File externalReportFile = outputContainer.getExternalReportFile();

	if (externalReportFile != null && externalReportFile.exists()) {
	    FileAsMultipartFile reportFile = new FileAsMultipartFile(getExternalReportName(outputContainer),
		    externalReportFile, CONTENT_TYPE_OTHER);
	    result.add(reportFile);
	}
	return result;
    }

    protected List<MultipartFile> createFileAsMultipartFilesForPayload(
	    InputContainer inputContainer, PvmSideEncryptor securityUtil, String[] destinationNames)
	    throws IOException {
	List<MultipartFile> result = new ArrayList<MultipartFile>();
	MultipartFile[] multiparts = inputContainer.getPayload();

	// Each payload entry keeps its name, but its content is replaced by the stream encryptForDrm
	// returns for the destination names. The stream is opened here and read when the part body is
	// written.
	for ( MultipartFile part : multiparts ) {
	    String name = part.getName();
	    InputStream content = securityUtil.encryptForDrm(part.getInputStream(), destinationNames);
	    InputStreamMultiPartFile encryptedPart = new InputStreamMultiPartFile(name, content);
	    result.add(encryptedPart);
	}
	return result;
    }

    protected List<FormBodyPart> createParameterParts(Map<String, String> parameters)
	    throws UnsupportedEncodingException {
	// Values are MIME-encoded in UTF-8 so each body stays within its declared US-ASCII charset.
	ContentType contentType = ContentType.create("text/plain", StandardCharsets.US_ASCII);
	// A null or empty map yields an immutable empty list, so no parameter parts are added.
	if (parameters == null || parameters.size() == 0) {
	    return Collections.emptyList();
	}
	List<FormBodyPart> result = new ArrayList<FormBodyPart>();
	for ( Map.Entry<String, String> entry : parameters.entrySet() ) {
	    String key = entry.getKey();
	    String value = entry.getValue();
	    // MimeUtility.encodeText returns pure ASCII values unchanged and turns other values into
	    // an encoded word; passing null lets it pick the B or Q encoding.
	    StringBody stringBody = new StringBody(MimeUtility.encodeText(value, StandardCharsets.UTF_8.name(),
		    null), contentType);
	    FormBodyPart part = FormBodyPartBuilder.create().setName(key).setBody(stringBody).build();

	    result.add(part);
	}
	return result;
    }

    /**
     * A part is logged and left out when its content type cannot be parsed, its charset is
     * unsupported or its stream cannot be opened. The result can then hold fewer parts than the
     * input list, and execute does not fail.
     */
    protected List<FormBodyPart> createFileParts(List<MultipartFile> multiPartFileList) {
	List<FormBodyPart> result = new ArrayList<FormBodyPart>();
	for ( MultipartFile part : multiPartFileList ) {
	    try {
		// For CONTENT_TYPE_OTHER this yields application/octet-stream with the ISO-8859-1 charset;
		// the part's original filename becomes the body's file name.
		ContentType contentType = ContentType.parse(part.getContentType());
		FormBodyPartBuilder builder = FormBodyPartBuilder.create();
		InputStreamBody body = new InputStreamBody(part.getInputStream(), contentType, part
			.getOriginalFilename());
		builder.setName(part.getName());
		builder.setBody(body);
		result.add(builder.build());
	    } catch ( IOException | UnsupportedCharsetException e ) {
		LOGGER.error(String.format("Failed to create a formBodyPart for file %s: %s", part
			.getOriginalFilename(), e.getMessage()), e);
	    }
	}
	return result;
    }
}
