/*
 * Runs the benchmark programs on the small ontology and annotations that BenchmarkFixture writes
 * under TMP, then checks the files they leave behind. One test checks two things about
 * GenerateNewAnnotationFile: it copies the old annotation lines unchanged and appends
 * frequency-tagged syndrome features, and HPOutils can load the result again. The three sampler
 * tests run the score-distribution programs into a folder that exists before the run, and share
 * the expectations in assertSampled. Cleanup deletes tracked files and empties the static syndrome
 * set.
 */
package valrono.benchmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.BenchmarkFixture.TMP;
import hpo.Annotation;
import hpo.DiseaseEntry;
import hpo.DiseaseId;
import hpo.HPOutils;
import hpo.ScoreDistribution;
import hpo.ScoreDistributionContainer;
import hpo.SimulatePatients;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

import ontologizer.go.Term;

import org.junit.After;
import org.junit.Test;

import testsupport.BenchmarkFixture;
import testsupport.TestIO;
import valrono.benchmark.patientsimulation.GenerateNewAnnotationFile;

public class BenchmarkProgramsTest {

	@After
	public void cleanup() {
		TestIO.cleanup();
		// syndromeOmims is static, so syndromes registered by one test would still be present in
		// the next one without this clear.
		SimulatePatients.syndromeOmims.clear();
	}

	@Test
	public void generateNewAnnotationFileAddsSyndromeFeaturesTheLoaderReadsBack() throws Exception {
		BenchmarkFixture.writeOntologyAndAnnotations(TMP + "phenotype_annotation.omim");
		BenchmarkFixture.writeSyndromes(2);
		GenerateNewAnnotationFile.main(new String[0]);

		String a = "OMIM\t100100\tDISEASE A\t\t";
		String b = "OMIM\t100101\tDISEASE B\t\tHP:0001250\t";
		// The old file must be a verbatim copy of the three input lines: two for disease 100100
		// and one for 100101.
		String old = a + "HP:0000006\tOMIM:100100\tIEA\t\t\t\tI\tDIS A\t2012.01.01\tHPO\n"
				+ a + "HP:0000271\tOMIM:100100\tIEA\t\t\t\tO\tDIS A\t2012.01.01\tHPO\n"
				+ b + "OMIM:100101\tIEA\t\t\t\tO\tDIS B\t2012.01.01\tHPO\n";
		assertEquals(old, TestIO.read(TMP + "smithAnnotFile.old"));
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		// An appended line carries a 50.0000 % frequency column, a MIM:-prefixed disease id and
		// today's date in yyyy.MM.dd form, so it is built at run time and found with contains
		// rather than compared whole.
		String added = a + "HP:0000929\tMIM:OMIM:100100\tIEA\t\t50.0000 %\t\tO\tDIS A\t" + today + "\tHPO\n";
		assertTrue(TestIO.read(TMP + "smithAnnotFile.new").contains(added));

		// Loading the new file through HPOutils proves the appended lines parse: 100100 then has
		// HP:0000271 and the added HP:0000929 as organ terms, and HP:0000006 is not among them.
		HPOutils.setMim2termFile(TMP + "annotFile.new");
		HPOutils.parseOntoAndAssociation();
		DiseaseEntry entry = HPOutils.diseaseId2entry.get(new DiseaseId(DiseaseId.DiseaseDatabase.OMIM, "100100"));
		HashSet<String> terms = new HashSet<String>();
		for (Term t : entry.getOrganAssociatedTerms())
			terms.add(t.getIDAsString());
		assertEquals(new HashSet<String>(Arrays.asList("HP:0000271", "HP:0000929")), terms);
		String frequencies = "";
		for (Annotation annotation : entry.getAnnotations())
			frequencies += annotation.getAnnotatedTerm().getIDAsString() + "=" + annotation.getFrequencyModifier() + " ";
		// The collected frequencies string is the failure message, so a miss shows every
		// annotation that was read.
		assertTrue(frequencies, frequencies.contains("HP:0000929=50.0000 %"));
	}

	private static final String ALL_METHODS = TMP + "rawScoreDistributionsAllMethods/";

	@Test
	public void sampleScoreDistributionWritesOneFilePerMeasure() throws Exception {
		BenchmarkFixture.writeOntologyAndAnnotations(TMP + "annotFile.new");
		new File(ALL_METHODS).mkdirs();
		// The argument 1 matches the _1 suffix of the files and the query size 1 that
		// assertSampled passes to getDistribution.
		SampleScoreDistribution.main(new String[] { "1" });
		assertSampled(ALL_METHODS);
	}

	@Test
	public void sampleScoreDistributionOldWritesOneFilePerMeasure() throws Exception {
		BenchmarkFixture.writeOntologyAndAnnotations(TMP + "annotFile.new");
		new File(ALL_METHODS).mkdirs();
		SampleScoreDistributionOld.main(new String[] { "1" });
		assertSampled(ALL_METHODS);
	}

	@Test
	public void sampleScoreDistributionSmithDiseasesWritesOneFilePerMeasure() throws Exception {
		BenchmarkFixture.writeOntologyAndAnnotations(TMP + "smithAnnotFile.new");
		BenchmarkFixture.writeSyndromes(2);
		String folder = TMP + "rawScoreDistributionsSmith/";
		new File(folder).mkdirs();
		BenchmarkFixture.runAndJoin(() -> SampleScoreDistributionSmithDiseases.main(new String[0]));
		assertSampled(folder);
	}

	/**
	 * 15 files for one query term, read back as SimulatePatients reads them: a random one of the 8
	 * organ terms hits the one term of either disease with p = 1/8
	 */
	private static void assertSampled(String folder) throws Exception {
		assertEquals(15, new File(folder).list().length);
		// The Lin file's entry for OMIM:100101 is compared literally as the program writes it.
		assertTrue(TestIO.read(folder + "Lin_false_true_1.out").contains(">OMIM:100101_100000\n0.0-1.00000e+00\n"));
		ScoreDistributionContainer container = new ScoreDistributionContainer(false);
		for (String omim : new String[] { "OMIM:100100", "OMIM:100101" }) {
			// The p-value of score 0 must be exactly 1, because no sampled score lies below 0; for
			// score 1 it is about 1/8 = 0.125, with 0.01 allowed for sampling noise.
			ScoreDistribution distribution = container.getDistribution("SimpleFeatureVector", omim, 1, true, false, folder);
			assertEquals(1.0, distribution.getPvalue(0.0, 1000.0), 0);
			assertEquals(0.125, distribution.getPvalue(1.0, 1000.0), 0.01);
		}
	}
}
