/*
 * Runs the ROC-curve program on a small cross-species annotation file in which each human gene has
 * mouse and zebrafish phenotypes. The test checks that each human gene's query ranks its own
 * ortholog first. It builds the ontology, gene and accession inputs in a temporary directory, then
 * reads the curve and rank files from a fixed work directory. The logger and the static gene map
 * outlive a test, so cleanup releases them.
 */
package valrono.phenome;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.logging.Handler;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

import testsupport.TestIO;
import testsupport.UberphenoFixture;
import valrono.UberphenoUtil;

public class GenerateROCcurvesTest {

	@After
	public void cleanup() {
		// The "RocLogger" logger is global, so its handlers are closed and removed to release
		// roc.log and to keep handlers from piling up across tests.
		Logger logger = Logger.getLogger("RocLogger");
		for (Handler h : logger.getHandlers()) {
			h.close();
			logger.removeHandler(h);
		}
		TestIO.cleanup();
		// The gene map is static and would keep this test's genes for later tests.
		UberphenoUtil.geneid2gene.clear();
	}

	@Test
	public void eachHumanGeneRanksItsMouseOrthologFirst() throws Exception {
		String data = System.getProperty("java.io.tmpdir") + "/roc_curves_test/";
		TestIO.write(data + "upheno.obo", UberphenoFixture.UBERPHENO_OBO);
		TestIO.write(data + "gene_info", UberphenoFixture.GENE_INFO);
		UberphenoFixture.writeGene2accession(data);
		// MP:0000550 and ZP:0000100 are merged into HP:0001155, MP:0000553 into HP:0000234
		TestIO.write(data + "HSgenes_crossSpeciesPhenoAnnotation.txt", "#header\n"
				+ "11;GENEA;Long fingers (HP:0100807);OMIM:100100\n"
				+ "11;GENEA;Clinodactyly (HP:0030084);OMIM:100100\n"
				+ "11;GENEA;Abnormality of toe (HP:0001780);OMIM:100100\n"
				+ "11;GENEA;abnormal paw (MP:0000551);Gena (MGI:1/MOUSE)\n"
				+ "11;GENEA;short digits (MP:0000552);Gena (MGI:1/MOUSE)\n"
				+ "11;GENEA;abnormal forelimb morphology (MP:0000550);Gena (MGI:1/MOUSE)\n"
				+ "11;GENEA;abnormal fin (ZP:0000100);gena (ZDB-GENE-1/ZEBRAF)\n"
				+ "22;GENEB;Hypertelorism (HP:0000316);OMIM:100200\n"
				+ "22;GENEB;Micrognathia (HP:0000347);OMIM:100200\n"
				+ "22;GENEB;Cataract (HP:0000518);OMIM:100200\n"
				+ "22;GENEB;abnormal head morphology (MP:0000553);Genb (MGI:2/MOUSE)\n"
				+ "22;GENEB;abnormal eye morphology (MP:0000554);Genb (MGI:2/MOUSE)\n"
				+ "22;GENEB;mammalian phenotype (MP:0000001);Genb (MGI:2/MOUSE)\n");
		String work = "/Users/someuser/Documents/projects/decipheranalysis/roc-curves/";
		// The program writes to a fixed work directory, so these outputs are tracked for cleanup.
		for (String f : new String[] { "roc.log", "out_Human_Mouse.txt", "out_Human_Mouse_ranks.txt" })
			TestIO.track(work + f);
		GenerateROCcurves.main(new String[] { "-u", data + "upheno.obo", "-d", data, "-g", data, "-a", data, "-o", data, "-i", "0" });

		String[] roc = TestIO.read(work + "out_Human_Mouse.txt").split("\n");
		// Line order is not relied on, so the lines are sorted before comparing.
		Arrays.sort(roc);
		assertEquals("[0.00000\t0\t11\t3, 0.00000\t0\t22\t3, 1.00000\t1\t11\t3, 1.00000\t1\t22\t3]", Arrays.toString(roc));
		// each query's three terms are annotated to one of five genes: IC ln 5
		String rank = "1.0\t" + Math.log(5) + "\n";
		// Both queries rank their ortholog first (rank 1.0), with information content ln 5 ≈
		// 1.609.
		assertEquals(rank + rank, TestIO.read(work + "out_Human_Mouse_ranks.txt"));
	}
}
