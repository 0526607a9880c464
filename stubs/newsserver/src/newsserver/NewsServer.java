/*
 * Stand-in for the news server that the app reads, which can't be had (host's part, not app code).
 * It listens on 127.0.0.1:80 (stubs/hosts points the app's hosts here) and answers
 * http://HOST/PATH with the file DATA/HOST/PATH. Where that is a folder, it answers with the file
 * in it named by one of the request's parameter values (NAME or NAME.xml, in the order sent), else
 * the folder's default.xml. In the folders of detail.php and detailmore.php it picks the article
 * whose id (the file's base name) gives the request's auth value. It holds no answers itself and
 * prints each request.
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class NewsServer {

	// Kept in a system property, not a static field: Robolectric loads this class once per
	// sandbox.
	private static final String RUNNING = "newsserver.running";

	// Content types by extension; the documents (.php, .xml or none) are XML in UTF-8.
	private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg",
			"jpeg", "image/jpeg", "gif", "image/gif", "html", "text/html; charset=utf-8",
			"shtml", "text/html; charset=utf-8");

	/** Starts the server on 127.0.0.1:80 from dataDir; a second call in a JVM does nothing. */
	public static synchronized void start(File dataDir) {
		if (System.getProperty(RUNNING) != null) {
			return;
		}
		HttpServer server;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		server.createContext("/", exchange -> answer(exchange, dataDir));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "newsserver");
			t.setDaemon(true);
			return t;
		}));
		// Started from a daemon thread, so the dispatcher thread is a daemon too and a test or
		// start JVM ends when its work does; main() blocks instead.
		Thread starter = new Thread(server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty(RUNNING, dataDir.getAbsolutePath());
		System.out.println("newsserver: serving " + dataDir.getAbsolutePath() + " on 127.0.0.1:80");
	}

	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : "stubs/newsserver/data"));
		Thread.currentThread().join();
	}

	private static void answer(HttpExchange exchange, File dataDir) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
		String path = exchange.getRequestURI().getPath();
		List<String[]> params = new ArrayList<String[]>();
		parse(exchange.getRequestURI().getRawQuery(), params);
		if ("POST".equals(exchange.getRequestMethod())) {
			byte[] form = exchange.getRequestBody().readAllBytes();
			parse(new String(form, StandardCharsets.UTF_8), params);
		}
		StringBuilder line = new StringBuilder("newsserver: " + exchange.getRequestMethod() + " "
				+ host + path);
		for (String[] p : params) {
			line.append(' ').append(p[0]).append('=').append(p[1]);
		}
		System.out.println(line);

		File file = new File(new File(dataDir, host), path);
		if (file.isDirectory()) {
			file = path.endsWith("/detail.php") || path.endsWith("/detailmore.php")
					? byAuth(file, params) : byParameter(file, params);
		}
		if (!file.isFile()) {
			System.out.println("newsserver: 404 " + file);
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		String ext = file.getName().substring(file.getName().lastIndexOf('.') + 1).toLowerCase();
		exchange.getResponseHeaders().set("Content-Type",
				TYPES.getOrDefault(ext, "text/xml; charset=utf-8"));
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The file in folder named by a parameter value (NAME, then NAME.xml), else default.xml. */
	private static File byParameter(File folder, List<String[]> params) {
		for (String[] p : params) {
			for (String name : new String[] { p[1], p[1] + ".xml" }) {
				File f = new File(folder, name);
				if (f.isFile()) {
					return f;
				}
			}
		}
		return new File(folder, "default.xml");
	}

	/**
	 * The article whose id gives the auth value, computed as HttpService does: the MD5 of
	 * id + ismore + nid + time, where nid is the value sent under the blank name. Else default.xml.
	 */
	private static File byAuth(File folder, List<String[]> params) {
		String auth = value(params, "auth");
		String rest = value(params, "ismore") + value(params, "") + value(params, "time");
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				String id = f.getName().replaceFirst("\\.xml$", "");
				if (md5(id + rest).equals(auth)) {
					return f;
				}
			}
		}
		return new File(folder, "default.xml");
	}

	private static String value(List<String[]> params, String name) {
		for (String[] p : params) {
			if (p[0].equals(name)) {
				return p[1];
			}
		}
		return "";
	}

	/** Adds the name=value pairs of a query or form body, URL-decoded (as sent if that fails). */
	private static void parse(String query, List<String[]> params) {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			params.add(new String[] { decode(eq == -1 ? pair : pair.substring(0, eq)),
					decode(eq == -1 ? "" : pair.substring(eq + 1)) });
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
