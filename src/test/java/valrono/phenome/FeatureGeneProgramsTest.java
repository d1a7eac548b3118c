/*
 * Runs the gene-network command-line programs against fixture networks and random-value files,
 * then checks what they write. The fixtures build ring networks, so distances can be worked out by
 * hand. The random-value list gives a fixed mean of 2.11 that every expected difference is checked
 * against. The feature analyses compare ontology-term gene sets with these random distributions.
 * Static method lists and the ontology loader persist between tests, so cleanup resets them after
 * each one.
 */
package valrono.phenome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

import testsupport.HpoFixture;
import testsupport.NetworkFixture;
import testsupport.TestIO;
import valrono.phenome.genesetanalysis.NodeDegree;
import valrono.phenome.preprocessing.PerformRandomGeneCalculations;

/** The gene-network programs; the feature analyses need the Rserve server on localhost:6311. */
public class FeatureGeneProgramsTest {

	private static final String[] MEASURES = { "ClosenessCentrality", "ClusteringCoefficient", "CoExpression",
			"NumberDirectInteractions", "ModuleMembershipMCL", "Degree", "PathLength" };
	private static final String[] MORE_MEASURES = { "BetweennessCentrality", "PageRank",
			"ModuleMembershipLeadingEigenvector" };
	private static final String RANDOM = "0,0.1,0.2,0.3,0.5,1,2,3,4,10";

	@After
	public void cleanup() {
		TestIO.cleanup();
		HpoFixture.resetLoader();
		// Both programs keep their measures in static lists, so these are cleared to stop one
		// test's measures leaking into the next.
		PerformFeatureGenesAnalysis.analysisMethods.clear();
		PerformRandomGeneCalculations.analysisMethods.clear();
	}

	@Test
	public void randomGeneCalculationsWriteOneValuePerRandomSetAndSkipExistingFiles() throws Exception {
		String net = "/nfs/jdoe/featureAnalysis/net1/";
		NetworkFixture.writeNetwork(net, "/nfs/jdoe/featureAnalysis/coexpression.precalculated", 64);
		for (String measure : MEASURES)
			if (!measure.equals("PathLength"))
				TestIO.write(net + "random/" + measure + "4", "x");
		for (String measure : MORE_MEASURES)
			TestIO.write(net + "random/" + measure + "4", "x");
		PerformRandomGeneCalculations.main(new String[] { "1", "4", "4" });
		// The pre-written placeholder survives, which shows that an existing random file is
		// skipped rather than recomputed.
		assertEquals("x", TestIO.read(net + "random/Degree4"));
		String[] values = TestIO.read(net + "random/PathLength4").split(",");
		// One value is expected per random gene set, 500000 in all.
		assertEquals(500000, values.length);
		for (String v : values) // mean distance of 4 genes on a ring of 64
			assertTrue(v, Double.parseDouble(v) >= 1 && Double.parseDouble(v) <= 32);
	}

	@Test(timeout = 20000, expected = RuntimeException.class)
	public void randomGeneCalculationsRefuseSetsLargerThanTheNetwork() throws Exception {
		// The network has only 3 genes, so drawing a random set of 4 has to fail instead of
		// looping, which the timeout guards.
		NetworkFixture.writeNetwork("/nfs/jdoe/featureAnalysis/net1/", "/nfs/jdoe/featureAnalysis/coexpression.precalculated", 3);
		PerformRandomGeneCalculations.main(new String[] { "1", "4", "4" });
	}

	@Test(timeout = 10000, expected = RuntimeException.class)
	public void aRandomSetLargerThanTheMeasuresGenesIsRefused() {
		// The measure knows a single gene, so a random result over 2 genes must throw.
		new NodeDegree(new HashMap<Integer, Integer>(Collections.singletonMap(1, 2))).getRandomResult(2);
	}

	@Test
	public void featureGenesAnalysisComparesTermGeneSetsToRandomDistributionsInR() throws Exception {
		NetworkFixture.writeHpo(true);
		// The same network and random distributions are written for all four networks, because the
		// program reads each of them.
		for (int n = 1; n <= 4; n++) {
			String net = "/nfs/user1/featureAnalysis/net" + n + "/";
			NetworkFixture.writeNetwork(net, "/nfs/user1/featureAnalysis/coexpression.precalculated", 8);
			NetworkFixture.writeRandomDistributions(net + "random/", RANDOM, MEASURES);
			NetworkFixture.writeRandomDistributions(net + "random/", RANDOM, MORE_MEASURES);
		}
		// gene(3) has no closeness in net4: the eye set keeps 3 genes there, fewer than a measure needs
		String closeness = "/nfs/user1/featureAnalysis/net4/closenessCentr.out";
		// Deleting gene(3)'s closeness line leaves the eye set with too few genes for that measure
		// in net4.
		TestIO.write(closeness, TestIO.read(closeness).replace(NetworkFixture.gene(3) + "\t0.3\n", ""));
		PerformFeatureGenesAnalysis.main(new String[0]);
		// eye genes 0-3 on a ring of 8: mean distance 10/6; 6 of 10 random values are lower; p 0.6 and 0.7 (root)
		String results = TestIO.read("/nfs/user1/featureAnalysis/net4/results2.out");
		// The fourth field is the observed mean minus the mean of the random list, 1.6667 - 2.11 =
		// -0.4433, where 2.11 = 21.1 / 10.
		assertTrue(results, results.contains("Abnormality of the eye;HP:0000478;4;PathLength;4;1.6666666666666667;"
				+ "-0.44333333333333313;0.6;1.0;0.7\n"));
		// the skipped measure has no p-value, and the root's is adjusted alone
		assertTrue(results, results.contains("Abnormality of the eye;HP:0000478;4;ClosenessCentrality;0;0.0;0.0;NaN;NaN;NaN\n"));
		// For the root, closeness 0.175 - 2.11 = -1.935, and 2 of the 10 random values (0 and 0.1)
		// lie below it, giving p 0.2.
		assertTrue(results, results.contains("Phenotypic abnormality;HP:0000118;5;ClosenessCentrality;4;0.175;-1.9349999999999998;0.2;0.2;0.2\n"));
		// Two terms times ten measures (seven plus three) make 20 rows, and the file has two
		// further lines.
		assertEquals(2 * 10 + 2, results.split("\n").length);
		// The per-network results.out uses underscores in term names and has its own column
		// layout.
		assertTrue(TestIO.read("/nfs/user1/featureAnalysis/net1/results.out").contains(
				"\nAbnormality_of_the_eye;0;null;4;0.2231435513142097;0.15000000000000002;"));
	}

	@Test
	public void copyOfFeatureGenesAnalysisAlsoAnalysesLabelPermutations() throws Exception {
		NetworkFixture.writeHpo(true);
		String net = "/nfs/labuser/featureAnalysis/net1/";
		String results = runCopyOfFeatureGenesAnalysis(8);
		assertTrue(results, results.contains("Abnormality of the eye;HP:0000478;4;PathLength;4;1.6666666666666667;-0.44333333333333313;0.6;0.0;0.0\n"));
		// Only the seven MEASURES distributions are written here, so two terms give 14 non-empty
		// lines.
		assertEquals(2 * 7, results.trim().split("\n+").length);
		// The program writes one result file for each of its 1000 label permutations.
		assertEquals(1000, new File(net + "resultsRandom").list().length);
		// a random set of 4 genes on the ring has a mean distance of at least 1
		String random = TestIO.read(net + "resultsRandom/result999");
		assertTrue(random, random.contains("Abnormality of the eye;HP:0000478;4;PathLength;4;") && !random.contains("PathLength;4;0.0;"));
	}

	@Test
	public void copyOfFeatureGenesAnalysisComparesFifteenGenesToTheirRandomDistribution() throws Exception {
		NetworkFixture.writeHpo(false);
		String info = "", mim2gene = "", genemap = "";
		for (int g = 0; g < 15; g++) { // all 15 genes cause disease 100101 (face)
			// One gene_info, mim2gene and genemap line is built per gene, tying every gene to the
			// same disease.
			info += "9606\t" + NetworkFixture.gene(g) + "\tGENE" + g + "\t-\t-\tHGNC:" + g + "\t1\t-\t-\tprotein-coding\n";
			mim2gene += (600100 + g) + "\tgene\t" + NetworkFixture.gene(g) + "\n";
			genemap += "1|2|3|4|5|6|7|8|9|" + (600100 + g) + "|10|11|12|Disease 1, 100101 (3)| | \n";
		}
		HpoFixture.writeGeneFiles(NetworkFixture.BIODATA_DIR, info, mim2gene, genemap);
		// A ring of 16 genes has room for all 15 disease genes of the face term.
		String results = runCopyOfFeatureGenesAnalysis(16);
		assertTrue(results, results.contains("Abnormality of the face;HP:0000271;15;PathLength;15;"));
	}

	/** runs CopyOfPerformFeatureGenesAnalysis on network 1 with the given number of genes and returns results1.out */
	private static String runCopyOfFeatureGenesAnalysis(int genes) throws Exception {
		String net = "/nfs/labuser/featureAnalysis/net1/";
		NetworkFixture.writeNetwork(net, "/nfs/labuser/featureAnalysis/coexpression.precalculated", genes);
		NetworkFixture.writeRandomDistributions(net + "random/", RANDOM, MEASURES);
		TestIO.track(net + "resultsRandom/x");
		CopyOfPerformFeatureGenesAnalysis.main(new String[] { "1" });
		return TestIO.read("/nfs/labuser/featureAnalysis/results1.out");
	}

	@Test
	public void parseFeatureGeneResultsWritesPlotScriptsPerNetwork() throws Exception {
		// Each row holds name, id, gene count, measure, genes used, observed, difference, three
		// p-values, and "*" closes a term's block.
		String results = "A;HP:1;4;PathLength;4;1.5;-0.5;0.01;0.02;0.02\nA;HP:1;4;Degree;4;2.0;0.5;0.3;0.6;0.3\n*\n"
				+ "B;HP:2;5;PathLength;4;2.5;0.5;0.2;0.4;0.2\nB;HP:2;5;Degree;5;3.0;0.7;0.1;0.2;0.1\n*\n";
		for (int n = 1; n <= 4; n++)
			TestIO.write("/nfs/someuser/featureAnalysis/net" + n + "/results2.out", results);
		ParseFeatureGeneResults.main(new String[0]);
		String grid = TestIO.read("/nfs/someuser/featureAnalysis/net4/plotInR.R");
		assertTrue(grid, grid.startsWith("pdf(\"plot4.pdf\",width=50,height=40); \n par(mfrow = c( 2 , 12  ) ); \n"));
		// both sets used 4 genes; A is significant below the random mean
		assertTrue(grid, grid.contains("print(\"PathLength_4\");\nrandomDist <- c(scan(\"/nfs/labuser/featureAnalysis/net4/random/"
				+ "PathLength4\",sep=\",\")); \nobserved<-c(1.5,2.5);\nd1<-density(randomDist);\n"));
		// The significant set's value 1.5 is drawn as the red bound line.
		assertTrue(grid, grid.contains("lowerBound<-1.5;\nabline( v=lowerBound, col='red' );\nlines(densObs,col='blue');"));
		assertTrue(grid, grid.contains("print(\"Degree_4\");\nrandomDist <- c(scan(\"/nfs/labuser/featureAnalysis/net4/random/"
				+ "Degree4\",sep=\",\")); \nobserved<-c(2.0);\nprint(\"plot.new()\");\n plot.new();"));
		String methods = TestIO.read("/nfs/someuser/featureAnalysis/net1/plotInR2.R");
		// The second script reads the size-10 distribution and draws its density in grey.
		assertTrue(methods, methods.contains("PathLength10\",sep=\",\")); \nobserved<-c(1.5,2.5);\ndensRand<-density(randomDist);"));
		assertTrue(methods, methods.endsWith("lines(densRand,col='grey');\n\n\ndev.off();\n"));
	}

	@Test
	public void debugCallRRunsTheWrapperScriptAndPrintsTheROutput() throws Exception {
		TestIO.write("/home/labuser/tmp/debug.out", "x <- c(1, 2, 3)\nprint(sum(x))\nprint(\"mean 2\")\n");
		// The wrapper script runs Rscript on its first argument and must be executable for
		// DebugCallR to call it.
		TestIO.write("/home/labuser/tmp/callR.sh", "#!/bin/sh\nexec Rscript \"$1\"\n").setExecutable(true);
		String printed = TestIO.stdout(() -> DebugCallR.main(new String[0]));
		// Every line R prints is echoed indented by three tabs and followed by "-> 0/0".
		assertTrue(printed, printed.contains("\t\t\t[1] 6 -> 0/0\n\t\t\t[1] \"mean 2\" -> 0/0\n"));
	}
}
