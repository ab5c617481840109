/*
 * Runs the whole pvg command line through Pvg.goPVG against a local receiving server stub, each
 * test in its own temporary directory with in, out, received and settings subdirectories. A test
 * builds a delivery zip, writes a settings directory from the demo pvg.properties with chosen
 * overrides, runs pvg, and checks the exit code, the .syrira file left in out and what arrived in
 * received. The tests expect exit 0 when the delivery was sent, 1 when it was kept in out but not
 * sent, and 3 when arguments, settings or input are rejected.
 */
package nl.syrira.domains.generic.pvm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.syrira.core.crypto.CmsTestSupport;
import nl.syrira.stubs.ReceivingServerStub;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

import com.sun.net.httpserver.HttpServer;
import com.sun.xml.messaging.saaj.packaging.mime.internet.MimeUtility;

/**
 * The jobs of pvg, run through Pvg.goPVG against the stub receiving server.
 */
class PvgTest {

	/**
	 * Two persons, one per line, reference first and then its pseudonyms, separated by ";": R1
	 * with P1 and P2, R2 with P3.
	 */
	private static final byte[] PSEUDONYMS = "R1;P1;P2\nR2;P3\n".getBytes(StandardCharsets.UTF_8);
	private static final byte[] DATA = "a,b\n1,2\n".getBytes(StandardCharsets.UTF_8);
	private static final byte[] NOTES = "notes".getBytes(StandardCharsets.UTF_8);

	@TempDir
	Path dir;
	private File out;
	private File received;
	private HttpServer server;

	@BeforeEach
	void startServer() throws IOException {
		out = Files.createDirectories(dir.resolve("out")).toFile();
		// Not created here, so tests that expect nothing to arrive check exists() before listing
		// it.
		received = dir.resolve("received").toFile();
		// Port 0 lets the system pick a free port; settings() reads it back from
		// server.getAddress().
		server = ReceivingServerStub.start(0, received.toPath());
	}

	@AfterEach
	void stopServer() {
		server.stop(0);
	}

	@Test
	void deliveryIsProcessedAndSent() throws Exception {
		File zip = delivery("delivery.zip", true);
		// A notification address with a non-ASCII character, to check that it survives the
		// multipart encoding.
		assertEquals(0, pvg(zip, settings("notification.email", "\u0142ucja@example.org")));

		File stored = single(out.listFiles((d, name) -> name.endsWith(".syrira")));
		// Exactly one file must have arrived; its bytes are read back as a map from part name to
		// content.
		Map<String, byte[]> parts = ReceivingServerStub.parse(Files.readAllBytes(single(received.listFiles()).toPath()), null);
		assertTrue(parts.keySet().containsAll(List.of("idz", "created", "filename", "destination", "sender", "format",
				"routingSignature", "notification.email")), parts.keySet().toString());
		String idz = text(parts.get("idz"));
		// The stored file and the idz part must agree, as pvg_<idz>.syrira.
		assertEquals("pvg_" + idz + ".syrira", stored.getName());
		assertEquals("delivery.zip", text(parts.get("filename")));
		assertEquals("drm", text(parts.get("destination")));
		// decodeText turns a MIME-encoded value back into text, so the non-ASCII character must
		// come through unchanged.
		assertEquals("\u0142ucja@example.org", MimeUtility.decodeText(text(parts.get("notification.email"))));

		// The pseudonyms go to the key manager as XML and the data files to the destination, each
		// opened only with that recipient's key.
		String xml = new String(CmsTestSupport.open(parts.get("pseudonomizedPersons"), CmsTestSupport.CMT), StandardCharsets.UTF_8);
		for (String value : List.of("R1", "P1", "P2", "R2", "P3")) {
			// Matching ">value<" checks that each value is the whole text of an element, so "P1"
			// would not match inside a longer value.
			assertTrue(xml.contains(">" + value + "<"), xml);
		}
		assertArrayEquals(DATA, CmsTestSupport.open(parts.get("data.csv"), CmsTestSupport.DRM));
		assertArrayEquals(NOTES, CmsTestSupport.open(parts.get("notes.txt"), CmsTestSupport.DRM));
		// The input directory holds only the zip, so no working files are left next to it.
		assertEquals(List.of("delivery.zip"), Arrays.asList(zip.getParentFile().list()));
	}

	@ParameterizedTest
	@CsvSource({ "pvg.send, false", "pvg.url, down", "pvg.url, refusing", "pvg.maxfilesize, 10" })
	void deliveryIsKeptButNotSent(String key, String value) throws Exception {
		String url = "http://localhost:" + server.getAddress().getPort();
		// "down" and "refusing" are markers turned into real URLs: the usual path with the server
		// stopped, or a path other than ReceivingServerStub.PATH.
		if (value.equals("down")) {
			server.stop(0);
			value = url + ReceivingServerStub.PATH;
		} else if (value.equals("refusing")) {
			value = url + "/unknown";
		}
		assertEquals(1, pvg(delivery("delivery.zip", true), settings(key, value)));

		File stored = single(out.listFiles((d, name) -> name.endsWith(".syrira")));
		// The marker lies beside the stored file as a hidden name, e.g. pvg_X.syrira gives
		// .pvg_X.retried.
		File flag = new File(out, "." + stored.getName().replace(".syrira", ".retried"));
		// The marker is expected only when sending was switched off, not after a failed attempt.
		assertEquals(key.equals("pvg.send"), flag.exists(), "never retried");
		assertFalse(received.exists() && received.list().length > 0);
	}

	@Test
	void earlierUnsentFileIsSentAgainAfterASuccessfulSend() throws Exception {
		// Done first, so an unsent .syrira file of another input lies in out when the new delivery
		// runs.
		File earlier = unsentEarlierDelivery();

		assertEquals(0, pvg(delivery("delivery.zip", true), settings()));

		assertFalse(earlier.exists());
		assertFalse(new File(out, "." + earlier.getName().replace(".syrira", ".retried")).exists());
		// Two arrivals: the new delivery and the earlier file.
		assertEquals(2, received.list().length);
		// The earlier file arrives under its name without the pvg_ prefix, e.g. pvg_X.syrira as
		// X.syrira.
		assertTrue(new File(received, earlier.getName().substring("pvg_".length())).exists());
	}

	@ParameterizedTest
	@CsvSource({ "secret, , 0, 2", "wrong, , 1, 0", ", secret, 0, 2" })
	void deliveryAndEarlierFileGoThroughAProxyThatAsksForAPassword(String argument, String inFile, int exit, int arrived) throws Exception {
		File earlier = unsentEarlierDelivery();
		HttpServer proxy = proxy();
		try {
			// A null inFile leaves http.proxyPassword out of the settings, as settings() drops
			// keys with null values.
			String settings = settings("http.proxyHost", "localhost", "http.proxyPort", String.valueOf(proxy.getAddress().getPort()),
					"http.proxyUser", "user", "http.proxyPassword", inFile);
			String[] args = { "-inputfile", delivery("delivery.zip", true).getPath(), "-pvgPropertiesFile", settings, "-proxypassword", argument };
			// With no argument, -proxypassword and its value are cut off, leaving the four input
			// and settings elements.
			assertEquals(exit, Pvg.goPVG(argument == null ? Arrays.copyOf(args, 4) : args));
		} finally {
			proxy.stop(0);
		}
		assertEquals(arrived, received.list().length);
		// The earlier unsent file is removed only when sending succeeded.
		assertEquals(exit == 1, earlier.exists());
	}

	@Test
	void nothingIsRetriedWhenRecoveryIsDisabled() throws Exception {
		File earlier = unsentEarlierDelivery();
		// This marker file in out turns off resending of earlier files.
		assertTrue(new File(out, ".pvg_recovery_disabled").createNewFile());

		assertEquals(0, pvg(delivery("delivery.zip", true), settings()));

		assertTrue(earlier.exists());
		// Only the new delivery arrived.
		assertEquals(1, received.list().length);
	}

	@Test
	void argumentsAreChecked() throws Exception {
		// Without -inputfile pvg exits with 3 and prints a usage text that names the option.
		String usage = captured(System.out, System::setOut, () -> assertEquals(3, Pvg.goPVG(new String[] { "-pvgPropertiesFile", settings() })));
		assertTrue(usage.contains("-inputfile"), usage);

		assertEquals(3, pvg(new File(dir.toFile(), "missing.zip"), settings()));

		// A wrong keystore password is logged on standard error and stops the run with 3.
		String log = captured(System.err, System::setErr, () -> assertEquals(3, pvg(delivery("delivery.zip", true), settings("pvg.p12password", "wrong"))));
		assertTrue(log.contains("Keystore was not properly initialized"), log);
		// Leaving the password out of the settings also stops the run.
		assertEquals(3, pvg(delivery("delivery.zip", true), settings("pvg.p12password", null)));

		// -p12password on the command line replaces the wrong value in the settings, so the run
		// succeeds.
		assertEquals(0, Pvg.goPVG(new String[] { "-inputfile", delivery("delivery.zip", true).getPath(),
				"-pvgPropertiesFile", settings("pvg.p12password", "wrong"), "-p12password", "changeit" }));
	}

	@Test
	void invalidNotificationAddressStopsTheDelivery() throws Exception {
		assertEquals(3, pvg(delivery("delivery.zip", true), settings("notification.email", "not-an-address")));
		assertFalse(received.exists() && received.list().length > 0);
	}

	@Test
	void settingsAreTakenFromTheWorkingDirectoryWithoutTheOption() throws Exception {
		// A separate JVM with the test classpath, started in the settings directory and given no
		// -pvgPropertiesFile, so pvg must find pvg.properties in its working directory; inheritIO
		// sends its output to the test log.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), Pvg.class.getName(), "-inputfile", delivery("delivery.zip", true).getAbsolutePath())
				.directory(new File(settings())).inheritIO().start();
		assertEquals(0, process.waitFor());
		assertEquals(1, received.list().length);
	}

	@Test
	void damagedPayloadIsNeitherStoredNorSent() throws Exception {
		File zip = delivery("delivery.zip", true);
		byte[] bytes = Files.readAllBytes(zip.toPath());
		// The first byte of the deflated data.csv becomes a block type that no inflater accepts.
		bytes[new String(bytes, StandardCharsets.ISO_8859_1).indexOf("data.csv") + "data.csv".length()] = (byte) 0xFF;
		Files.write(zip.toPath(), bytes);

		assertEquals(3, pvg(zip, settings()));

		// Nothing is left in out, not even partial working files.
		assertEquals(List.of(), Arrays.asList(out.list()));
		assertFalse(received.exists() && received.list().length > 0);
	}

	@ParameterizedTest
	@ValueSource(booleans = { true, false })
	void inputWithoutPseudonymsFailsAndIsCleanedUp(boolean zip) throws Exception {
		// Either a valid zip without pseudonyms.pvg, or a plain-text file that only carries the
		// name delivery.zip.
		File input = zip ? delivery("delivery.zip", false) : Files.writeString(Files.createDirectories(dir.resolve("in")).resolve("delivery.zip"), "no zip").toFile();

		assertEquals(3, pvg(input, settings()));

		// Only the input remains in its directory.
		assertEquals(List.of("delivery.zip"), Arrays.asList(input.getParentFile().list()));
	}

	/**
	 * Leaves a .syrira file of another input in the output directory, not sent as the server was
	 * down.
	 */
	private File unsentEarlierDelivery() throws Exception {
		// With the server stopped this run exits with 1 and keeps its .syrira file.
		server.stop(0);
		assertEquals(1, pvg(delivery("earlier.zip", true), settings()));
		File earlier = single(out.listFiles((d, name) -> name.endsWith(".syrira")));
		// A stopped HttpServer can't be started again, so a new one takes the same port and
		// settings written later still point at it.
		server = ReceivingServerStub.start(server.getAddress().getPort(), received.toPath());
		return earlier;
	}

	/**
	 * A stand-in proxy on localhost: forwards a request to the address in its request line when it
	 * carries Basic authentication for user/secret, and answers 407 otherwise.
	 */
	private static HttpServer proxy() throws IOException {
		// The header expected for user and secret; a request whose Proxy-Authorization differs
		// gets 407.
		String authorization = "Basic " + Base64.getEncoder().encodeToString("user:secret".getBytes(StandardCharsets.US_ASCII));
		HttpServer proxy = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		proxy.createContext("/", exchange -> {
			// Read in full before answering, as it is forwarded unchanged when the request is
			// authorized.
			byte[] body = exchange.getRequestBody().readAllBytes();
			int status = 407;
			if (authorization.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization"))) {
				// A request to a proxy carries the absolute target URI, so it names where to
				// forward; NO_PROXY keeps the forward off any system proxy.
				HttpURLConnection target = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
				target.setRequestMethod(exchange.getRequestMethod());
				target.setRequestProperty("Content-Type", exchange.getRequestHeaders().getFirst("Content-Type"));
				target.setDoOutput(true);
				target.getOutputStream().write(body);
				// The target's status is passed back, so pvg sees what the receiving server
				// answered.
				status = target.getResponseCode();
			} else {
				exchange.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"proxy\"");
			}
			// -1 means the answer has no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		proxy.start();
		return proxy;
	}

	private static int pvg(File input, String settings) {
		return Pvg.goPVG(new String[] { "-inputfile", input.getPath(), "-pvgPropertiesFile", settings });
	}

	/**
	 * A settings directory with the demo pvg.properties, pointed at the stub and the output
	 * directory, and with the given key and value pairs; a null value leaves the key out.
	 */
	private String settings(String... keysAndValues) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = Files.newInputStream(Path.of("stubs/pvg.properties"))) {
			properties.load(in);
		}
		// Always pointed at the current server's port and path, with out as the output directory.
		properties.setProperty("pvg.url", "http://localhost:" + server.getAddress().getPort() + ReceivingServerStub.PATH);
		properties.setProperty("pvg.outputdir", out.getPath());
		// These demo paths are relative to the working directory; made absolute so they still work
		// from the temporary settings directory, also when it is the working directory.
		for (String key : List.of("pvg.destination.certificates", "pvg.cmt.certificate", "pvg.keystore")) {
			properties.setProperty(key, Path.of(properties.getProperty(key)).toAbsolutePath().toString());
		}
		// Arguments must come in pairs: element i is a key and i + 1 its value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			if (keysAndValues[i + 1] == null) {
				properties.remove(keysAndValues[i]);
			} else {
				properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
			}
		}
		// Each call rewrites the same settings file, so the last call's overrides are the ones a
		// run sees.
		Path settings = Files.createDirectories(dir.resolve("settings"));
		try (OutputStream o = Files.newOutputStream(settings.resolve("pvg.properties"))) {
			properties.store(o, null);
		}
		return settings.toString();
	}

	/**
	 * Each call writes into in, and a repeated name replaces the earlier zip.
	 */
	private File delivery(String name, boolean withPseudonyms) throws IOException {
		Path in = Files.createDirectories(dir.resolve("in"));
		File zip = in.resolve(name).toFile();
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
			if (withPseudonyms) {
				entry(z, "pseudonyms.pvg", PSEUDONYMS);
			}
			entry(z, "data.csv", DATA);
			entry(z, "notes.txt", NOTES);
		}
		return zip;
	}

	private static void entry(ZipOutputStream zip, String name, byte[] content) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(content);
		zip.closeEntry();
	}

	/**
	 * Fails unless exactly one file is given; a null array, from a directory that doesn't exist,
	 * throws NullPointerException.
	 */
	private static File single(File[] files) {
		assertEquals(1, files.length, Arrays.toString(files));
		return files[0];
	}

	private static String text(byte[] value) {
		// ASCII is enough for these parts; the notification address is decoded separately with
		// MimeUtility.
		return new String(value, StandardCharsets.US_ASCII);
	}

	/**
	 * Like Runnable but allowed to throw, so assertions and checked exceptions pass through
	 * captured.
	 */
	interface Run {
		void run() throws Exception;
	}

	/**
	 * What the run printed on the stream that setter replaces, original being that stream.
	 */
	private static String captured(PrintStream original, Consumer<PrintStream> setter, Run run) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush is on, so all output has reached bytes before it is read.
		setter.accept(new PrintStream(bytes, true, StandardCharsets.UTF_8));
		try {
			run.run();
		} finally {
			// Restored in finally, so a failing run doesn't leave the stream redirected for later
			// tests.
			setter.accept(original);
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}
}
