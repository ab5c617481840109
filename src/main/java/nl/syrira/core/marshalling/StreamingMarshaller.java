package nl.syrira.core.marshalling;

import java.io.IOException;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import com.thoughtworks.xstream.XStream;

/**
 * Writes objects one by one as XML in UTF-8. Closing the output ends the document and closes the
 * stream.
 */
public class StreamingMarshaller {

	private final XStream xstream = new XStream();

	public ObjectOutput createOutput(OutputStream outputStream) throws IOException {
		return xstream.createObjectOutputStream(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8));
	}
}
