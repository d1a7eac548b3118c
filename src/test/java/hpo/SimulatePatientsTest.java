package hpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.BenchmarkFixture.TMP;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import testsupport.BenchmarkFixture;
import testsupport.TestIO;

public class SimulatePatientsTest {

	@After
	public void cleanup() {
		TestIO.cleanup();
		SimulatePatients.syndromeOmims.clear();
	}

	/**
	 * 44 syndromes of the two fixture diseases; distributions where every sample scored 0, for the
	 * 15 measures and the patient sizes 1 to 3 that occur. A patient of syndrome 0 without up-mapping
	 * and noise has the face and the skull and ranks its disease first under every measure.
	 */
	@Test
	public void simulatePatientsRanksTheTrueDiseasePerMeasure() throws Exception {
		BenchmarkFixture.writeOntologyAndAnnotations(TMP + "annotFile.new");
		BenchmarkFixture.writeSyndromes(44);
		String distribution = ">OMIM:100100_1\n0.0-1.00000e+00\n>OMIM:100101_1\n0.0-1.00000e+00\n";
		String[] measures = { "Resnik_true_true", "Resnik_true_false", "Resnik_false_true", "Resnik_false_false",
				"Lin_true_true", "Lin_true_false", "Lin_false_true", "Lin_false_false",
				"Jiang_true_true", "Jiang_true_false", "Jiang_false_true", "Jiang_false_false",
				"TermOverlap_false_false", "TermOverlap_true_false", "SimpleFeatureVector_true_false" };
		for (String measure : measures)
			for (int k = 1; k <= 3; k++)
				TestIO.write(TMP + "rawScoreDistributionsSmith/" + measure + "_" + k + ".out", distribution);
		TestIO.track("/nfs/user/hpo/patientSim/result.0");

		BenchmarkFixture.runAndJoin(() -> SimulatePatients.main(new String[0]));

		assertEquals(44, new File("/nfs/user/hpo/patientSim").list().length);
		String[] lines = TestIO.read("/nfs/user/hpo/patientSim/result.0").split("\n");
		assertEquals(12000, lines.length);
		int plain = 0;
		for (String line : lines)
			if (line.startsWith("Syndrome 0;OMIM:100100;F;F;2;")) {
				plain++;
				assertTrue(line, line.matches(".*;1\\.0;\\[Abnormality of the (face|skull) \\(HP:\\d+\\), Abnormality of the (face|skull) .*"));
			}
		assertEquals(3000, plain);
		assertTrue(TestIO.read("/nfs/user/hpo/patientSim/result.43").startsWith("Syndrome 43;OMIM:100101;"));
	}
}
