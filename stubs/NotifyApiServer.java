// Stand-in for the app's server: only its NotifyApi/gcm_register endpoint, listening on 127.0.0.1.
// It records each token posted to it as the form field "token", prints it and answers 200; a post
// without a token gets 400. Start it on its own: java stubs/NotifyApiServer.java PORT
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class NotifyApiServer {

	static final List<String> tokens = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/NotifyApi/gcm_register", exchange -> {
			String token = null;
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String field : body.split("&"))
				if (field.startsWith("token="))
					token = URLDecoder.decode(field.substring("token=".length()), StandardCharsets.UTF_8);
			if (token != null) {
				synchronized (tokens) {
					tokens.add(token);
					System.out.println("registered token " + tokens.size() + ": " + token);
				}
			}
			exchange.sendResponseHeaders(token != null ? 200 : 400, -1);
			exchange.close();
		});
		server.start();
		System.out.println("NotifyApi stand-in listening on 127.0.0.1:" + port);
	}
}
