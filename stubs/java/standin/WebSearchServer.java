/*
 * A stand-in for the outside web search, written for this project (that host can't be reached here).
 * It answers "define:<term name>" searches from a local file of definitions, one "name<TAB>definition"
 * line each (a name may have several lines), in the page form valrono.definitions.FindHPODefsFromWeb
 * reads. Programs reach it through the JVM's proxy settings:
 *   java -cp <classes> standin.WebSearchServer <port> <definitions file>
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> -cp ... valrono.definitions.FindHPODefsFromWeb
 * A proxied request arrives with the absolute URL; the answer depends only on its query.
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import com.sun.net.httpserver.HttpServer;

public class WebSearchServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("web search stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** starts the server on 127.0.0.1:port (0: a free port) */
	public static HttpServer start(int port, String definitionsFile) throws IOException {
		HashMap<String, StringBuilder> name2items = new HashMap<String, StringBuilder>();
		for (String line : Files.readAllLines(Paths.get(definitionsFile), StandardCharsets.UTF_8)) {
			String[] split = line.split("\t", 2);
			if (split.length < 2)
				continue;
			name2items.computeIfAbsent(split[0].trim().toLowerCase(), k -> new StringBuilder())
					.append("<li>" + split[1].trim() + "<br>\n");
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String term = StandinHttp.queryParameters(exchange).getOrDefault("q", "");
			if (term.startsWith("define:"))
				term = term.substring("define:".length());
			StringBuilder items = name2items.get(term.trim().toLowerCase());
			String page = "<html><head><title>define:" + term + "</title></head><body>\n"
					+ "<ul type=\"disc\" class=std>\n" + (items == null ? "" : items) + "</ul>\n</body></html>\n";
			StandinHttp.respond(exchange, "text/html", page);
		});
		server.start();
		return server;
	}
}
