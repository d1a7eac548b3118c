/*
 * Runs FindHPODefsFromWeb against a local WebSearchServer that serves definitions from a file. The
 * program's HTTP traffic is routed to that server through the http.proxyHost and http.proxyPort
 * system properties. Cleanup clears both properties so later tests do not send requests to the
 * stopped server. The output file already lists the processed terms, so only the missing term is
 * looked up.
 */
package valrono.definitions;

import static org.junit.Assert.assertEquals;


import java.io.File;

import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.WebSearchServer;
import testsupport.HpoFixture;
import testsupport.TestIO;

public class FindHPODefsFromWebTest {

	@After
	public void cleanup() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		HpoFixture.resetLoader();
		TestIO.cleanup();
	}

	@Test
	public void appendsWebDefinitionsOfTermsNotYetInTheFile() throws Exception {
		String dir = "/Users/jdoe/Documents/workspace/omimontology/";
		TestIO.write(dir + "human-phenotype-ontology.obo", HpoFixture.FACE_OBO);
		TestIO.write(dir + "phenotype_annotation.omim", HpoFixture.FACE_ANNOTATIONS);
		HpoFixture.writeBioData("/Users/jdoe/Data/ncbidata");
		// terms already processed are skipped (each lookup takes a 3 s pause), so only HP:0000234 is asked for;
		// HP:0000152 has a definition in the ontology
		String done = "HP:0000118 | Phenotypic abnormality\t\nHP:0000478 | Abnormality of the eye\t\n\tAn eye anomaly.\n"
				+ "HP:0000271 | Abnormality of the face\t\n";
		String out = "/Users/jdoe/Documents/newHPOdefinitions.tsv";
		TestIO.write(out, done);
		// Two lines for the head term give it two definitions, and the <b> markup in the first
		// must be stripped in the output.
		File definitions = TestIO.write(System.getProperty("java.io.tmpdir") + "/definitions.tsv",
				"Abnormality of the head\tAny <b>abnormality</b> of the head.\nAbnormality of the head\tA second meaning.\n"
				+ "Abnormality of the eye\tAn eye anomaly.\n");
		// Port 0 leaves the choice of port to the system; the actual port is read back from the
		// server's address for the proxy setting.
		HttpServer server = WebSearchServer.start(0, definitions.getPath());
		try {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
			FindHPODefsFromWeb.main(new String[0]);
		} finally {
			server.stop(0);
		}
		// The new term is appended after the existing text, with each definition on its own
		// tab-indented line.
		assertEquals(done + "HP:0000234 | Abnormality of the head\t\n\tAny abnormality of the head.\n\tA second meaning.\n",
				TestIO.read(out));
	}
}
