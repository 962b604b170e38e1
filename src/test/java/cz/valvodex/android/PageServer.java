package cz.valvodex.android;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves one page from this machine (127.0.0.1, a free port) in place of a shipper's site, and
 * keeps what the last request sent.
 */
public class PageServer implements AutoCloseable {
	private final HttpServer server;
	private String contentType;
	private byte[] body;
	public String cookie, requestBody;

	public PageServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			cookie = exchange.getRequestHeaders().getFirst("Cookie");
			requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	/** Serves these bytes as the given type and returns the page's URL. */
	public String serve(String contentType, byte[] body) {
		this.contentType = contentType;
		this.body = body;
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public String serveHtml(String page) {
		return serve("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
