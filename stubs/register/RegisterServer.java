/*
 * Stand-in for the registration server, a licence server that can't be had here.
 * It listens on this machine and always refuses: whatever it is sent, it answers a non-zero
 * status and a message that names the registration code it received ("status|message").
 * It never answers status 0, so it never makes a registration that the app would accept.
 */
package register;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class RegisterServer {

	private final HttpServer server;
	private volatile Map<String, String> lastParams;

	public RegisterServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			lastParams = parse(exchange.getRequestURI().getRawQuery());
			byte[] body = ("1|注册码 " + lastParams.get("registercode") + " 无效，注册被拒绝").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** The parameters of the last request received, or null before any. */
	public Map<String, String> lastParams() {
		return lastParams;
	}

	public void stop() {
		server.stop(0);
	}

	private static Map<String, String> parse(String query) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}
}
