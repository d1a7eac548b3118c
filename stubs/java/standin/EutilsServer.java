/*
 * A stand-in for NCBI's E-utilities, written for this project (that host can't be reached here).
 * It answers the esearch and efetch requests of valrono.updates.database.util.PubmedEntry from a
 * local file of PubMed records, one "pmid<TAB>title<TAB>abstract" line each, in PubMed's XML form:
 * no Abstract element for an empty abstract, and further tabs in the abstract separate the labelled
 * sections of a structured one. Programs reach it through the JVM's proxy settings:
 *   java -cp <classes> standin.EutilsServer <port> <records file>
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> -cp ... <program>
 * A proxied request arrives with the absolute URL; the answer depends only on its path and query.
 */
package standin;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import com.sun.net.httpserver.HttpServer;

public class EutilsServer {

	private static final String webEnvPrefix = "STANDIN_";

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("E-utilities stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** starts the server on 127.0.0.1:port (0: a free port) */
	public static HttpServer start(int port, String recordsFile) throws IOException {
		HashMap<String, String[]> pmid2record = new HashMap<String, String[]>();
		for (String line : Files.readAllLines(Paths.get(recordsFile), StandardCharsets.UTF_8)) {
			String[] split = line.split("\t", 3);
			if (split.length == 3)
				pmid2record.put(split[0].trim(), split);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			HashMap<String, String> params = StandinHttp.queryParameters(exchange);
			String xml;
			if (exchange.getRequestURI().getPath().endsWith("esearch.fcgi")) {
				String pmid = params.getOrDefault("term", "").trim();
				boolean known = pmid2record.containsKey(pmid);
				xml = "<eSearchResult><Count>" + (known ? 1 : 0) + "</Count><RetMax>" + (known ? 1 : 0)
						+ "</RetMax><RetStart>0</RetStart><QueryKey>1</QueryKey><WebEnv>" + webEnvPrefix + pmid + "</WebEnv>"
						+ "<IdList>" + (known ? "<Id>" + pmid + "</Id>" : "") + "</IdList></eSearchResult>";
			}
			else {
				String[] record = pmid2record.get(params.getOrDefault("WebEnv", "").replace(webEnvPrefix, ""));
				xml = "<PubmedArticleSet>" + (record == null ? "" : "<PubmedArticle><MedlineCitation><PMID>" + record[0].trim()
						+ "</PMID><Article><ArticleTitle>" + escape(record[1]) + "</ArticleTitle>" + abstractXml(escape(record[2]))
						+ "</Article></MedlineCitation></PubmedArticle>")
						+ "</PubmedArticleSet>";
			}
			StandinHttp.respond(exchange, "text/xml", "<?xml version=\"1.0\"?>\n" + xml + "\n");
		});
		server.start();
		return server;
	}

	/** no Abstract element for an empty abstract; tabs separate the labelled sections of a structured one */
	private static String abstractXml(String text) {
		if (text.isEmpty())
			return "";
		String label = text.contains("\t") ? " Label=\"SECTION\">" : ">";
		return "<Abstract><AbstractText" + label + text.replace("\t", "</AbstractText><AbstractText" + label) + "</AbstractText></Abstract>";
	}

	private static String escape(String text) {
		return text.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
