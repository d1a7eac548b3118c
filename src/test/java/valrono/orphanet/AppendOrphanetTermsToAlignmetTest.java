/*
 * AppendOrphanetTermsToAlignmet reads a first Orphanet-to-HPO mapping and the Orphanet
 * clinical-sign OWL file. It writes the mapping to orphanetHPOmapping.csv with URI prefixes
 * removed and appends each sign that is not yet mapped. For every appended sign it prints the best
 * HPO term candidates, matched against term names and synonyms. The @Before step writes the
 * Uberpheno HPO and NCBI files at the fixed paths the program reads.
 */
package valrono.orphanet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.TestIO;
import testsupport.UberphenoFixture;

public class AppendOrphanetTermsToAlignmetTest {

	private final String dir = "/Users/exampleuser/Documents/projects/orphanet/";

	@Before
	public void writeHpo() throws Exception {
		String hpo = "/Users/exampleuser/Documents/workspace/omimontology_uptodate/";
		UberphenoFixture.writeHpo(hpo + "human-phenotype-ontology.obo", hpo + "phenotype_annotation.omim");
		UberphenoFixture.writeBiodata("/Users/exampleuser/Data/biodata/NCBI/");
	}

	@After
	public void cleanup() {
		TestIO.cleanup();
	}

	@Test
	public void unalignedSignsAreAppendedAndGetHpoCandidates() throws Exception {
		TestIO.write(dir + "firstMapping.csv", "Orphanet;HPO;comment\nhttp://www.orphanet.org/rdfns#C001;;\n"
				+ ";http://purl.org/obo/owl/HP#HP_0000316;Hypertelorism\n");
		TestIO.write(dir + "OrphanetClinicalSignEN.DOE.owl", "<rdf:RDF>\n"
				+ "  <owl:Class rdf:about=\"http://www.orphanet.org/rdfns#C001\">\n    <DOE:prefLabel xml:lang=\"en\">Hypertelorism</DOE:prefLabel>\n  </owl:Class>\n"
				+ "  <owl:Class rdf:about=\"http://www.orphanet.org/rdfns#C002\">\n    <DOE:prefLabel xml:lang=\"en\">Lens opacity</DOE:prefLabel>\n  </owl:Class>\n"
				+ "</rdf:RDF>\n");
		TestIO.track(dir + "orphanetHPOmapping.csv");
		String printed = TestIO.stdout(() -> AppendOrphanetTermsToAlignmet.main(new String[0]));
		// C001 is already in the first mapping, so only C002 is appended: a blank line, then an
		// 11-column id row and a row holding its label.
		assertEquals("Orphanet;HPO;comment\nC001;;\n;HP_0000316;Hypertelorism\n\nC002;;;;;;;;;;\n;C002;;;Lens opacity;;;;;;\n",
				TestIO.read(dir + "orphanetHPOmapping.csv"));
		// Lens opacity finds Cataract through its synonym Opacity of the lens, which is printed in
		// brackets.
		assertTrue(printed, printed.endsWith("Lens opacity\nTOP 1 : \n  HP:0000518\tCataract  --- [Opacity of the lens]\n"));
	}

	@Test
	public void linkingWordsBetweenWordsKeepThemApart() throws Exception {
		// With an empty first mapping, C003 is appended; the OWL snippet has no enclosing rdf:RDF
		// element and is still read.
		TestIO.write(dir + "firstMapping.csv", "Orphanet;HPO;comment\n");
		TestIO.write(dir + "OrphanetClinicalSignEN.DOE.owl", "<owl:Class rdf:about=\"http://www.orphanet.org/rdfns#C003\">\n"
				+ "<DOE:prefLabel xml:lang=\"en\">Cloudy lens of the eye</DOE:prefLabel>\n");
		TestIO.track(dir + "orphanetHPOmapping.csv");
		String printed = TestIO.stdout(() -> AppendOrphanetTermsToAlignmet.main(new String[0]));
		// Two candidates are printed, Cataract first and then Abnormality of the eye, whose empty
		// brackets show it has no synonyms.
		assertTrue(printed, printed.endsWith("TOP 2 : \n  HP:0000518\tCataract  --- [Opacity of the lens]\n  HP:0000478\tAbnormality of the eye  --- []\n"));
	}
}
