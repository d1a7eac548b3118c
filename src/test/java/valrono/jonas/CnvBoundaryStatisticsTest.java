/*
 * Runs CnvBoundaryStatistics on HpoFixture's face ontology, an annotation file and the CNV table,
 * with gene ids in columns 7 and 8, k = 2 and lambda = 0.1. Each patient row with terms gets its
 * gene lists replaced by scores; rows with NA or no term column are prefixed with * and left as
 * they are. The program picks a reader by the annotation file's header and rejects a header it
 * does not know.
 */
package valrono.jonas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import testsupport.HpoFixture;
import testsupport.TestIO;

public class CnvBoundaryStatisticsTest {

	private static final String dir = System.getProperty("java.io.tmpdir") + "/cnvstats/";

	/** patient terms HP:0000234 (by its alt_id) and a mouse id that is ignored; genes in columns 7 and 8 */
	private static final String CNV = "p1\tx\tx\tx\tx\tHP:0000235;MP:0000001\tx\t10;20;99\t20\n"
			+ "p2\tx\tx\tx\tx\tNA\tx\t10\n"
			+ "p3\tx\tx\tx\tx\tHP:0000271\np4\tx\n";

	@After
	public void cleanup() {
		TestIO.cleanup();
	}

	/**
	 * Writes all three inputs, appends the extra options such as -r to the fixed option list, runs
	 * main and returns the contents of dir/out.
	 */
	private static String run(String annotations, String... extra) throws Exception {
		TestIO.write(dir + "onto.obo", HpoFixture.FACE_OBO);
		TestIO.write(dir + "annot.txt", annotations);
		TestIO.write(dir + "cnv.txt", CNV);
		String[] args = { "-u", dir + "onto.obo", "-a", dir + "annot.txt", "-d", dir + "cnv.txt", "-c", "7,8", "-k", "2",
				"-l", "0.1", "-o", dir + "out" };
		String[] all = new String[args.length + extra.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(extra, 0, all, args.length, extra.length);
		CnvBoundaryStatistics.main(all);
		return TestIO.read(dir + "out");
	}

	@Test
	public void hpoAnnotationsGiveSumOfBestMatchesToTheK() throws Exception {
		// gene 10: face (best match to the head: IC ln 2) and inheritance (0, below lambda); gene 20: eye (IC 0)
		String out = run("#Format: entrez-gene-id<tab>entrez-gene-symbol<tab>HPO-Term-Name<tab>HPO-Term-ID\n"
				+ "10\tA\tface\tHP:0000271\n10\tA\tad\tHP:0000006\n20\tB\teye\tHP:0000478\n30\tC\tunknown\tHP:0009999\n");
		// Gene 10 scores (ln 2)^2 = 0.4805 and gene 20 scores 0. Gene 99 has no annotation and is
		// written as NA, and the second gene column holds 20 again.
		assertEquals("p1\tx\tx\tx\tx\tHP:0000235;MP:0000001\tx\t0.4805;0.0000;NA\t0.0000\n"
				+ "*p2\tx\tx\tx\tx\tNA\tx\t10\n*p3\tx\tx\tx\tx\tHP:0000271\n*p4\tx\n", out);
		String ic = TestIO.read(dir + "out_term2ic.txt");
		assertTrue(ic, ic.contains("HP:0000478\tAbnormality of the eye\t0.0\n") && ic.contains("HP:0000001\tAll\t0.0\n"));
	}

	@Test
	public void uberphenoAnnotationsWithAsymmetricResnik() throws Exception {
		String out = run("#Entrez Gene ID of human gene ; Gene symbol ; Annotated Uberpheno ID\n"
				+ "10;A;Abnormality of the face (HP:0000271);OMIM:100100\n10;A;Autosomal dominant inheritance (HP:0000006);OMIM:100100\n"
				+ "20;B;Abnormality of the eye (HP:0000478);OMIM:100200\n30;C;no id here\n", "-r");
		// With -r the same inputs give 0.3466 for gene 10, which is half of ln 2, while genes 20
		// and 99 score as before.
		assertTrue(out, out.startsWith("p1\tx\tx\tx\tx\tHP:0000235;MP:0000001\tx\t0.3466;0.0000;NA\t0.0000\n"));
	}

	@Test
	public void unknownAnnotationHeaderIsRejected() throws Exception {
		try {
			run("#gene\tterm\n10\tHP:0000271\n");
			fail("an annotation file of unknown format must be rejected");
		} catch (RuntimeException e) {
			// A header that matches neither known format must raise a RuntimeException with this
			// exact message.
			assertEquals("Can't handle annotation-file format!", e.getMessage());
		}
	}
}
