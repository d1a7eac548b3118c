/*
 * PhenomizePatients reads hp.obo and annotations.txt from the -d folder and scores every patient
 * against the -q terms. It writes the ranking to results.txt and each term's information content
 * to term2IC.txt in the -o folder. writeInputs gives three patients, one line separated by a space
 * rather than a tab, and an unknown term HP:0009999. Other tests check that a query with no known
 * term and a broken ontology both stop the run.
 */
package valrono.ngs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ontologizer.go.OBOParserException;

import org.junit.After;
import org.junit.Test;

import testsupport.HpoFixture;
import testsupport.TestIO;

public class PhenomizePatientsTest {

	private static final String dir = System.getProperty("java.io.tmpdir") + "/phenomize";

	@After
	public void cleanup() {
		TestIO.cleanup();
	}

	private static void writeInputs() throws Exception {
		TestIO.write(dir + "/hp.obo", HpoFixture.FACE_OBO);
		// The space-separated P1 line must still be read, as the expected term list of P1 shows.
		TestIO.write(dir + "/annotations.txt", "#patient term\nP1\tHP:0000271\nP1 HP:0000006\nP2\tHP:0000152\n"
				+ "P3\tHP:0000478\nP3\tHP:0009999\n");
	}

	@Test
	public void ranksPatientsBySymmetricResnikAndSkipsUnknownQueryTerms() throws Exception {
		writeInputs();
		PhenomizePatients.main(new String[] { "-d", dir, "-q", "HP:0000235,HP:0009999,HP:0000271", "-o", dir });
		String[] lines = TestIO.read(dir + "/results.txt").split("\n");
		assertEquals(3, lines.length);
		// Lines come out in descending score order: 0.75 ln 3 ≈ 0.824 for P1, ln 1.5 ≈ 0.405 for
		// P2 and 0.75 ln 1.5 ≈ 0.304 for P3.
		double[] expected = { 0.75 * Math.log(3), Math.log(1.5), 0.75 * Math.log(1.5) };
		for (int i = 0; i < 3; i++) {
			String[] fields = lines[i].split("\t");
			assertEquals("P" + (i + 1), fields[0]);
			assertEquals(expected[i], Double.parseDouble(fields[1]), 1e-9);
		}
		assertTrue(lines[0], lines[0].endsWith("\t[Abnormality of the face (HP:0000271), Autosomal dominant inheritance (HP:0000006)]"));
		// IC from the 3 patients: the root has IC 0, terms no patient reaches get -log(1/3)
		String ic = TestIO.read(dir + "/term2IC.txt");
		assertTrue(ic, ic.contains("HP:0000001\tAll\t0.0\n") && ic.contains("HP:0040006\tMortality/Aging\t" + Math.log(3) + "\n"));
	}

	@Test
	public void queryWithoutAnyOntologyTermIsRejected() throws Exception {
		writeInputs();
		try {
			// When every query term is unknown nothing is left to score, so the program throws
			// IllegalArgumentException instead of writing results.
			PhenomizePatients.main(new String[] { "-d", dir, "-q", "HP:0009999", "-o", dir });
			fail("a query of unknown terms must be rejected");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("Invalid query"));
		}
	}

	@Test
	public void malformedOntologyStopsTheRun() throws Exception {
		writeInputs();
		// The appended stanza has a line with no tag; the parser's OBOParserException reaches the
		// caller wrapped in a RuntimeException.
		TestIO.write(dir + "/hp.obo", HpoFixture.FACE_OBO + "\n[Term]\nid: HP:0000500\na line without tag\n");
		try {
			PhenomizePatients.main(new String[] { "-d", dir, "-q", "HP:0000271", "-o", dir });
			fail("a malformed ontology must stop the run");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof OBOParserException);
		}
	}
}
