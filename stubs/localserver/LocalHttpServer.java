/*
 * Stand-in for the outside servers the app talks to over HTTP: the SkyData receiver that the
 * upload posts to, and the news feed it reads. It runs on this machine's loopback address; start()
 * points the JVM's http.proxyHost/http.proxyPort at it, so the app keeps its own URLs. Every POSTed
 * document is stored and answered with the set status; every GET is answered with the feed.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocalHttpServer {
	private final HttpServer server;
	private final List<String> posted = new CopyOnWriteArrayList<String>();
	private volatile String feed = "";
	private volatile int status = 200;
	private String previousHost;
	private String previousPort;

	private LocalHttpServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	public static LocalHttpServer start() throws IOException {
		LocalHttpServer s = new LocalHttpServer();
		s.server.start();
		s.previousHost = System.getProperty("http.proxyHost");
		s.previousPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(s.server.getAddress().getPort()));
		return s;
	}

	public void setFeed(String body) {
		feed = body;
	}

	public void setStatus(int code) {
		status = code;
	}

	public List<String> posted() {
		return posted;
	}

	public void stop() {
		restore("http.proxyHost", previousHost);
		restore("http.proxyPort", previousPort);
		server.stop(0);
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] answer;
		int code;
		if ("POST".equals(exchange.getRequestMethod())) {
			posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			code = status;
			answer = (code < 400 ? "OK" : "ERROR").getBytes(StandardCharsets.UTF_8);
		} else {
			code = 200;
			answer = feed.getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(code, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}
}
