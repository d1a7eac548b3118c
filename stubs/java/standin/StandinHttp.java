/*
 * Part of the stand-in web servers (EutilsServer, WebSearchServer), written for this project: the
 * query parameters of a request and the plain 200 answer both servers give.
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import com.sun.net.httpserver.HttpExchange;

class StandinHttp {

	/** the decoded query parameters of the request; of a repeated name, the last one */
	static HashMap<String, String> queryParameters(HttpExchange exchange) throws IOException {
		HashMap<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String param : (query == null ? "" : query).split("&")) {
			int eq = param.indexOf('=');
			if (eq > 0)
				params.put(param.substring(0, eq), URLDecoder.decode(param.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	static void respond(HttpExchange exchange, String contentType, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
