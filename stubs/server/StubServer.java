/*
 * Stub server: one small working replacement for the app's three servers (the promo server, the
 * ad-network server and the updates server), none of which can be had here. For GET and POST
 * alike it serves the file under its folder that matches the request's path, and 404 for a
 * missing one, on 127.0.0.1 at the given port.
 *
 *     java stubs/server/StubServer.java stubs/server/files 8081
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StubServer {

	public static HttpServer start(final File folder, int port) throws IOException {
		final String root = folder.getCanonicalPath() + File.separator;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				InputStream body = exchange.getRequestBody();
				while (body.read() != -1) {
				}
				File file = new File(root, exchange.getRequestURI().getPath());
				byte[] reply = null;
				if (file.getCanonicalPath().startsWith(root) && file.isFile()) {
					reply = Files.readAllBytes(file.toPath());
				}
				System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + (reply != null ? 200 : 404));
				exchange.sendResponseHeaders(reply != null ? 200 : 404, reply != null ? reply.length : -1);
				OutputStream out = exchange.getResponseBody();
				if (reply != null) {
					out.write(reply);
				}
				out.close();
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("Stub server on http://127.0.0.1:" + args[1] + "/ serving " + args[0]);
	}
}
