package hpo;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;

import testsupport.TestIO;

public class ScoreDistributionTest {

	private static final String folder = System.getProperty("java.io.tmpdir") + "/scoredistributions/";

	@After
	public void cleanup() {
		TestIO.cleanup();
	}

	/** Two blocks as the samplers write them, for measure "Resnik", symmetric, no grasm, 2 query terms. */
	private static void writeDistributions() throws IOException {
		TestIO.write(folder + "Resnik_true_false_2.out", ">OMIM:100100_10\n0.0-1.00000e+00\n1.5-6.00000e-01\n2.25-1.00000e-01\n"
				+ ">ORPHANET:166024_4\n0.0-1.00000e+00\n3.0-2,50000e-01\n");
	}

	@Test
	public void pvalueOfRoundedScoresBetweenSamples() throws IOException {
		writeDistributions();
		ScoreDistributionContainer container = new ScoreDistributionContainer(false);
		ScoreDistribution dist = container.getDistribution("Resnik", "OMIM:100100", 2, true, false, folder);
		// rounded to 1.5 before the lookup
		assertEquals(0.6, dist.getPvalue(1.5004, 1000.0), 1e-12);
		// between two samples: p-value of the next higher one
		assertEquals(0.1, dist.getPvalue(1.6, 1000.0), 1e-12);
		// second block, with a comma as decimal separator
		ScoreDistribution orpha = container.getDistribution("Resnik", "ORPHANET:166024", 2, true, false, folder);
		assertEquals(0.25, orpha.getPvalue(2.0, 1000.0), 1e-12);
	}

	@Test
	public void querySizeIsCapped() throws IOException {
		writeDistributions();
		ScoreDistributionContainer container = new ScoreDistributionContainer(false);
		// after the cap, 7 query terms are looked up in the file for 2
		container.setMaxNumberQueryTerms(2);
		assertEquals(0.1, container.getDistribution("Resnik", "OMIM:100100", 7, true, false, folder).getPvalue(2.0, 1000.0), 1e-12);
	}
}
