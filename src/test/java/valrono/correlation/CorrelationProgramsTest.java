/*
 * Checks the correlation programs. GoCorrelationPlots reads tab-separated similarity matrices
 * keyed by OMIM number and writes R plotting code, and ExpressionObject averages Pearson
 * correlations over expression profiles. writeMatrix builds a symmetric 3 by 3 matrix over OMIMs
 * 100, 200 and 300 with 1 on the diagonal, so each test only states the three off-diagonal values.
 */
package valrono.correlation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;

import testsupport.TestIO;

public class CorrelationProgramsTest {

	@After
	public void cleanup() {
		TestIO.cleanup();
	}

	private static void writeMatrix(String path, double ab, double ac, double bc) throws Exception {
		// ab fills cells 100/200 and 200/100, ac fills 100/300 and 300/100, and bc fills 200/300
		// and 300/200.
		TestIO.write(path, "\t100\t200\t300\n100\t1\t" + ab + "\t" + ac + "\n200\t" + ab + "\t1\t" + bc + "\n300\t" + ac + "\t"
				+ bc + "\t1\n");
	}

	@Test
	public void goCorrelationPlotsWritesScatterPlotsOfTheNearestGoNeighbours() throws Exception {
		String dir = "/home/user/project/omimizer/";
		writeMatrix(dir + "GOsimilarity/averageSimProcess", 0.5, 0.2, 0);
		writeMatrix(dir + "GOsimilarity/averageSimFunction", 0.3, 0, 0.7);
		writeMatrix(dir + "OMIMsimilarities/featureVector_5", 0.9, 0.1, 0.4);
		writeMatrix(dir + "OMIMsimilarities/weightedFeatureVector_5", 0.8, 0.2, 0.3);
		writeMatrix(dir + "OMIMsimilarities/phenoMatrix_resnik_5", 0.6, 0.5, 0.4);
		TestIO.track(dir + "plots/plotsGOScatter.R");
		// main reads the five matrices from fixed paths under dir and writes
		// plots/plotsGOScatter.R there.
		GoCorrelationPlots.main(new String[0]);
		String script = TestIO.read(dir + "plots/plotsGOScatter.R");
		// The script opens with the gplots library and a grid of 2 rows by 4 plots.
		assertTrue(script, script.startsWith("library(gplots);\npng(\"scatterplots.pdf\",width=5000,height=2000);\npar(mfrow=c(2,4));\n"));
		// neighbours with a GO score above 0: 100-200, 100-300, 200-100, 300-100
		assertTrue(script, script.contains("vec1<-c(0.5,0.2,0.5,0.2);\nvec2<-c(0.9,0.1,0.9,0.1);\nvec3<-c(0.6,0.5,0.6,0.5);\n"
				+ "plot(vec1,vec2,main=\"GO-Process vs. FeatureVector\");\n"));
		// In the function matrix 100-300 has score 0 and drops out, so only 100-200 (0.3) and
		// 200-300 (0.7) appear, each in both directions, beside their weighted feature vector
		// values 0.8 and 0.3.
		assertTrue(script, script.contains("vec1<-c(0.3,0.7,0.3,0.7);\nvec2<-c(0.8,0.3,0.8,0.3);\n"));
		assertTrue(script, script.endsWith("mtext('Scatterplots', outer=T, line=-1);\n\ndev.off();\n"));
	}

	@Test
	public void correlationPlotsRankOnlyTheOmimsOfBothMatrices() throws Exception {
		String dir = "/home/user/project/omimizer/OMIMsimilarities/";
		TestIO.write(dir + "four", "\t100\t200\t300\t400\n100\t1\t0.9\t0.1\t0.3\n200\t0.9\t1\t0.5\t0.3\n300\t0.1\t0.5\t1\t0.3\n"
				+ "400\t0.3\t0.3\t0.3\t1\n");
		writeMatrix(dir + "three", 0.2, 0.8, 0.6);
		StringWriter script = new StringWriter();
		BufferedWriter out = new BufferedWriter(script);
		// The R code goes to a StringWriter, so no script file is involved; "t" is passed as the
		// label.
		GoCorrelationPlots.writeCorrelationPlots(dir + "four", dir + "three", out, "t");
		out.close();
		// 400 is not in the second matrix: two pairs per OMIM, ranked in opposite order
		String[] values = script.toString().replaceAll("(?s).*?c\\((.*?)\\).*", "$1").split(",");
		assertEquals(3, values.length);
		for (String value : values)
			assertEquals(-1.0, Double.parseDouble(value), 1e-9);
	}

	private static HashMap<String, Double> profile(double brain, double liver, double heart) {
		HashMap<String, Double> tissue2expression = new HashMap<String, Double>();
		tissue2expression.put("brain", brain);
		tissue2expression.put("liver", liver);
		tissue2expression.put("heart", heart);
		return tissue2expression;
	}

	@Test
	public void expressionObjectAveragesPearsonOverAllProfilePairs() {
		// The second profile 2, 4, 6 has mean 4, and its standard deviation is 2, which is sqrt(8
		// / 2), the n - 1 form. Against (3,2,1) and (1,3,2) each profile gives -1 and 0.5, so the
		// mean of the four pairs is (-1 + 0.5 - 1 + 0.5) / 4 = -0.25.
		ExpressionObject gene = new ExpressionObject(7, profile(1, 2, 3), "ENSG1");
		gene.addExpressionValues(profile(2, 4, 6), "ENSG2");
		ExpressionObject other = new ExpressionObject(9, profile(3, 2, 1), "SYM");
		other.addExpressionValues(profile(1, 3, 2), "SYM2");
		assertEquals(4.0, gene.getMeanValue(1), 1e-12);
		assertEquals(2.0, gene.getStandardDeviation(1), 1e-12);
		// r = -1 and 0.5 against each of the two profiles
		assertEquals(-0.25, gene.getPearsonSimilarity(other), 1e-12);
	}

	@Test
	public void expressionObjectToleratesRoundingAboveOne() {
		ExpressionObject gene = new ExpressionObject(7, profile(0, 1, 6), "A");
		// Identical profiles must give exactly 1.0 within 1e-12, even where floating-point
		// rounding puts the computed r just above 1.
		assertEquals(1.0, gene.getPearsonSimilarity(new ExpressionObject(9, profile(0, 1, 6), "B")), 1e-12);
	}
}
