/*
 * Checks the two alt-id rewriters against the fixture ontology. One replaces alternative ids in a
 * cross-product definition file with primary ids and their names. The other replaces HP and MP
 * alternative ids in an OWL equivalence file, in both URI and CURIE form. Both report how many
 * items they changed.
 */
package valrono.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import testsupport.HpoFixture;
import testsupport.TestIO;

public class AltIdProgramsTest {

	private final String dir = System.getProperty("java.io.tmpdir") + "/alt_id_test/";

	@After
	public void cleanup() {
		TestIO.cleanup();
	}

	@Test
	public void mapAltToPrimaryIdRewritesIdAndName() throws Exception {
		TestIO.write(dir + "hp.obo", HpoFixture.OBO);
		// HP:0002279 and HP:0000253 are alternative ids, while HP:0001249 and the unknown
		// HP:0000999 have to stay unchanged.
		TestIO.write(dir + "xp.obo", "! comment\n[Term]\nid: HP:0002279 ! old name\nintersection_of: PATO:0000001 ! quality\n"
				+ "intersection_of: inheres_in HP:0000253 ! micro\nintersection_of: inheres_in HP:0001249 ! as is\n"
				+ "intersection_of: towards HP:0000999 ! unknown\n");
		String printed = TestIO.stdout(() -> MapAltToPrimaryId.main(new String[] { "-xp", dir + "xp.obo", "-o", dir + "hp.obo" }));
		// The header comment is dropped, and the output goes next to the input with a "_corrected"
		// suffix.
		assertEquals("[Term]\nid: HP:0001250 ! Seizures\nintersection_of: PATO:0000001 ! quality\n"
				+ "intersection_of: inheres_in HP:0000252 ! Microcephaly\nintersection_of: inheres_in HP:0001249 ! as is\n"
				+ "intersection_of: towards HP:0000999 ! unknown\n", TestIO.read(dir + "xp.obo_corrected"));
		// The id line and the HP:0000253 line are the two corrected definitions.
		assertTrue(printed, printed.contains("Corrected: 2 definitions"));
	}

	@Test
	public void correctOwlEquivalenceFileReplacesHpAndMpAltIds() throws Exception {
		TestIO.write(dir + "hp.obo", HpoFixture.OBO);
		TestIO.write(dir + "mp.obo", "format-version: 1.2\n" + HpoFixture.term("MP:0000001", "mammalian phenotype")
				+ HpoFixture.term("MP:0000433", "microcephaly", "MP:0000001") + "alt_id: MP:0000434\n");
		// Underscored URI ids and colon ids in functional syntax are both rewritten, and a line
		// with no id passes through.
		TestIO.write(dir + "eq.owl", "<owl:Class rdf:about=\"http://purl.obolibrary.org/obo/HP_0000253\">\n"
				+ "  <owl:equivalentClass rdf:resource=\"http://purl.obolibrary.org/obo/MP_0000434\"/>\n"
				+ "EquivalentClasses(HP:0002279 MP:0000433 HP:0001250)\nno ids here\n");
		String printed = TestIO.stdout(() -> CorrectOwlEquivalenceFile.main(new String[] { "-hpo", dir + "hp.obo", "-mpo",
				dir + "mp.obo", "-owl", dir + "eq.owl" }));
		assertEquals("<owl:Class rdf:about=\"http://purl.obolibrary.org/obo/HP_0000252\">\n"
				+ "  <owl:equivalentClass rdf:resource=\"http://purl.obolibrary.org/obo/MP_0000433\"/>\n"
				+ "EquivalentClasses(HP:0001250 MP:0000433 HP:0001250)\nno ids here\n", TestIO.read(dir + "eq.owl"));
		// Each of the three lines with an alternative id counts once, even when it holds several
		// replacements.
		assertTrue(printed, printed.contains("Corrected: 3 lines"));
	}
}
