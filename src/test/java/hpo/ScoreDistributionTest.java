package hpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ScoreDistributionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Two blocks as the samplers write them, for measure "Resnik", symmetric, no grasm, 2 query terms. */
	private String writeDistributions() throws IOException {
		File f = tmp.newFile("Resnik_true_false_2.out");
		FileWriter out = new FileWriter(f);
		out.write(">OMIM:100100_10\n0.0-1.00000e+00\n1.5-6.00000e-01\n2.25-1.00000e-01\n");
		out.write(">ORPHANET:166024_4\n0.0-1.00000e+00\n3.0-2,50000e-01\n");
		out.close();
		return tmp.getRoot().getPath()+"/";
	}

	@Test
	public void pvalueBelowAtBetweenAndAboveSampledScores() throws IOException {
		String folder = writeDistributions();
		ScoreDistributionContainer container = new ScoreDistributionContainer(false);
		ScoreDistribution dist = container.getDistribution("Resnik", "OMIM:100100", 2, true, false, folder);
		assertEquals(1.0, dist.getPvalue(-0.2, 1000.0), 1e-12);
		assertEquals(0.6, dist.getPvalue(1.5, 1000.0), 1e-12);
		// rounded to 1.5 before the lookup
		assertEquals(0.6, dist.getPvalue(1.5004, 1000.0), 1e-12);
		// between two samples: p-value of the next higher one
		assertEquals(0.1, dist.getPvalue(1.6, 1000.0), 1e-12);
		assertEquals(0.0, dist.getPvalue(2.3, 1000.0), 1e-12);
		// second block, with a comma as decimal separator
		ScoreDistribution orpha = container.getDistribution("Resnik", "ORPHANET:166024", 2, true, false, folder);
		assertEquals(0.25, orpha.getPvalue(2.0, 1000.0), 1e-12);
	}

	@Test
	public void missingFileWarnsAndQuerySizeIsCapped() throws IOException {
		String folder = writeDistributions();
		ScoreDistributionContainer container = new ScoreDistributionContainer(false);
		container.parseDistributions("Resnik", true, false, 3, folder);
		assertTrue(container.didParseDistributions("Resnik", true, false, 3));
		// after the cap, 7 query terms are looked up in the file for 2
		container.setMaxNumberQueryTerms(2);
		assertEquals(0.1, container.getDistribution("Resnik", "OMIM:100100", 7, true, false, folder).getPvalue(2.0, 1000.0), 1e-12);
	}
}
