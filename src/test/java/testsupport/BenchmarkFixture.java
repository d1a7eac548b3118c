package testsupport;

import static testsupport.HpoFixture.term;

import hpo.HPOutils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Small inputs of the benchmark chain at its fixed paths: an ontology, two annotated diseases
 * (OMIM:100100 with Abnormality of the face, OMIM:100101 with Seizures) and Smith syndromes, named
 * "Syndrome i" and alternately mapped to the two diseases: even ones have the face (frequency 1) and
 * the skull (0.5), odd ones seizures (1). An inheritance id in a feature cell is not an organ term
 * and is dropped.
 */
public class BenchmarkFixture {

	public static final String TMP = "/home/user/tmp/";
	public static final String SMITH = "/nfs/user/workspace/phenomizer_manuscript/smith/";

	public static final String OBO = "format-version: 1.2\n"
			+ term("HP:0000001", "All")
			+ term("HP:0000005", "Mode of inheritance", "HP:0000001")
			+ term("HP:0000006", "Autosomal dominant inheritance", "HP:0000005")
			+ term("HP:0012823", "Clinical modifier", "HP:0000001")
			+ term("HP:0040006", "Mortality/Aging", "HP:0000001")
			+ term("HP:0000118", "Phenotypic abnormality", "HP:0000001")
			+ term("HP:0000152", "Abnormality of head or neck", "HP:0000118")
			+ term("HP:0000234", "Abnormality of the head", "HP:0000152")
			+ term("HP:0000271", "Abnormality of the face", "HP:0000234")
			+ term("HP:0000929", "Abnormality of the skull", "HP:0000234")
			+ term("HP:0000707", "Abnormality of the nervous system", "HP:0000118")
			+ term("HP:0012638", "Abnormal nervous system physiology", "HP:0000707")
			+ term("HP:0001250", "Seizures", "HP:0012638");

	public static final String ANNOTATIONS =
			"OMIM\t100100\tDISEASE A\t\tHP:0000271\tOMIM:100100\tIEA\t\t\t\tO\tDIS A\t2012.01.01\tHPO\n"
			+ "OMIM\t100100\tDISEASE A\t\tHP:0000006\tOMIM:100100\tIEA\t\t\t\tI\tDIS A\t2012.01.01\tHPO\n"
			+ "OMIM\t100101\tDISEASE B\t\tHP:0001250\tOMIM:100101\tIEA\t\t\t\tO\tDIS B\t2012.01.01\tHPO\n";

	/** the ontology at its fixed path and the annotations at annotationFile; the loader without genes, as the programs expect */
	public static void writeOntologyAndAnnotations(String annotationFile) throws IOException {
		HPOutils.setBioDataPath(null);
		HPOutils.setMinimalNumberOfTerms(1);
		TestIO.write(TMP + "human-phenotype-ontology.obo", OBO);
		TestIO.write(annotationFile, ANNOTATIONS);
	}

	public static void writeSyndromes(int numberOfSyndromes) throws IOException {
		StringBuilder names = new StringBuilder("#name\tomim\n");
		StringBuilder frequencies = new StringBuilder();
		for (int i = 0; i < numberOfSyndromes; i++) {
			names.append("Syndrome " + i + "\t" + (100100 + i % 2) + "\n");
			if (i % 2 == 0) {
				frequencies.append("Syndrome " + i + "\tface\tHP:0000271\t-\t1.0\n");
				frequencies.append("Syndrome " + i + "\tskull, dominant\tHP:0000929, HP:0000006\t-\t0.5\n");
			} else {
				frequencies.append("Syndrome " + i + "\tseizures\tHP:0001250\t-\t1.0\n");
			}
		}
		TestIO.write(SMITH + "Disease2OMIM.txt", names.toString());
		TestIO.write(SMITH + "SmithFrequencies.txt", frequencies.toString());
	}

	/** runs a program whose main leaves its work to threads and waits for the threads it started */
	public static void runAndJoin(TestIO.Body body) throws Exception {
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		body.run();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && !t.isDaemon())
				t.join();
	}
}
