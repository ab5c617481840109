/*
 * Stand-in for the receiving server, which can't be had here: a small working replacement that
 * accepts pvg's multipart POST and stores it. It checks no signature and decrypts nothing.
 * Run: java stubs/ReceivingServerStub.java <port> <directory>; it receives at http://localhost:<port>/pvg
 */
package nl.syrira.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stores each multipart body POSTed to /pvg as directory/&lt;idz&gt;.syrira and answers 200 when
 * the parts idz, filename, destination and routingSignature are there; anything else gets 400.
 */
public class ReceivingServerStub {

	public static final String PATH = "/pvg";
	public static final List<String> REQUIRED_PARTS = List.of("idz", "filename", "destination", "routingSignature");

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
		System.out.println("Receiving server stub at http://localhost:" + server.getAddress().getPort() + PATH + ", storing in " + args[1]);
	}

	/**
	 * Starts the server on localhost; port 0 takes a free port.
	 */
	public static HttpServer start(int port, Path directory) throws IOException {
		Files.createDirectories(directory);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> receive(exchange, directory));
		server.start();
		return server;
	}

	private static void receive(HttpExchange exchange, Path directory) throws IOException {
		int status = 400;
		try (InputStream in = exchange.getRequestBody()) {
			byte[] body = in.readAllBytes();
			Map<String, byte[]> parts = parse(body, exchange.getRequestHeaders().getFirst("Content-Type"));
			if ("POST".equals(exchange.getRequestMethod()) && PATH.equals(exchange.getRequestURI().getPath())
					&& parts.keySet().containsAll(REQUIRED_PARTS)) {
				String idz = new String(parts.get("idz"), StandardCharsets.US_ASCII);
				Files.write(directory.resolve(idz + ".syrira"), body);
				status = 200;
			}
		} catch (RuntimeException e) {
			System.err.println("Unreadable message: " + e);
		}
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + status);
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	/**
	 * The parts of a multipart body by name. The boundary comes from the content type, or, when
	 * there is none (a stored file sent again), from the body's first line.
	 */
	public static Map<String, byte[]> parse(byte[] body, String contentType) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		Matcher boundary = BOUNDARY.matcher(contentType == null ? "" : contentType);
		String delimiter = boundary.find() ? "--" + boundary.group(1) : text.substring(0, text.indexOf("\r\n"));
		Map<String, byte[]> parts = new LinkedHashMap<>();
		for (String part : text.split(Pattern.quote(delimiter))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			Matcher name = PART_NAME.matcher(part);
			if (headerEnd > 0 && name.find() && name.start() < headerEnd) {
				String content = part.substring(headerEnd + 4, part.length() - 2);
				parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}
}
