/*
 * Runs ontology-driven programs on the fixture ontology. One maps KEGG pathways to genes and genes
 * to their most specific terms. One correlates term similarities with the similarity of the terms'
 * genes. One counts diseases shared by pairs of terms, counting ancestors too. Inputs are
 * hand-built matrices whose cells encode their row and column, so each output value can be traced
 * back to the cell it came from.
 */
package valrono.phenome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.NetworkFixture.gene;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.HpoFixture;
import testsupport.NetworkFixture;
import testsupport.TestIO;
import valrono.phenome.pathway.SetupPathwayGeneMap;
import valrono.phenome.termcorrelation.CorrelateTermSimilarity;

public class PhenomeOntologyProgramsTest {

	@Before
	@After
	public void cleanup() {
		TestIO.cleanup();
		HpoFixture.resetLoader();
	}

	@Test
	public void setupPathwayGeneMapWritesGenesOfPathwaysAndOrganTermsOfGenes() throws Exception {
		NetworkFixture.writeHpo(true);
		String kegg = "/Users/jdoe/Data/biodata/KEGG/";
		// gene(0) is in both pathways and gene(3) in hsa04010 only.
		TestIO.write(kegg + "20.7.2010/hsa_pathway.list.list", "hsa:" + gene(0) + "\tpath:hsa04010\nhsa:" + gene(3)
				+ "\tpath:hsa04010\nhsa:" + gene(0) + "\tpath:hsa00010\n");
		TestIO.track(kegg + "pathway2genes/genes2hpo");
		SetupPathwayGeneMap.main(new String[0]);
		assertEquals(gene(0) + "\n", TestIO.read(kegg + "pathway2genes/pathway2genes_hsa00010"));
		assertEquals(2, TestIO.read(kegg + "pathway2genes/pathway2genes_hsa04010").split("\n").length);
		String genes2hpo = TestIO.read(kegg + "pathway2genes/genes2hpo");
		// only the most specific terms of a gene: face, not its ancestor eye
		assertTrue(genes2hpo, genes2hpo.startsWith("GoStat IDs Format Version 1.0\n"));
		assertTrue(genes2hpo, genes2hpo.contains("\n" + gene(0) + "\tHP:0000271\n"));
		assertTrue(genes2hpo, genes2hpo.contains("\n" + gene(3) + "\tHP:0000478\n"));
		// The header line plus seven gene-term lines.
		assertEquals(1 + 7, genes2hpo.split("\n").length);
	}

	@Test
	public void correlateTermSimilarityPairsUnnestedTermsWithTheSimilarityOfTheirGenes() throws Exception {
		NetworkFixture.writeHpo(true);
		String dir = "/nfs/labuser/hpo/";
		String termIndex = "", ic = "", co = "", geneIndex = "", go = "";
		// Terms are indexed in the order their ids appear in the ontology text.
		Matcher ids = Pattern.compile("id: (HP:\\d+)").matcher(NetworkFixture.OBO);
		for (int i = 0; ids.find(); i++) {
			termIndex += i + "\t" + ids.group(1) + "\n";
			for (int j = 0; j < 11; j++) {
				// Cell (i, j) holds i*10+j, so an output of 57.0 identifies row 5, column 7. Every
				// co-occurrence cell holds 100.
				ic += (j == 0 ? "" : "\t") + (i * 10 + j);
				co += (j == 0 ? "" : "\t") + 100;
			}
			ic += "\n";
			co += "\n";
		}
		for (int i = 0; i < 5; i++) {
			geneIndex += i + "\t" + gene(i) + "\n";
			for (int j = 0; j < 5; j++)
				go += (j == 0 ? "" : "\t") + (i == j ? 1 : 0);
			go += "\n";
		}
		TestIO.write(dir + "termSimilarity/termSimilarityIC.out", ic);
		TestIO.write(dir + "termSimilarity/index2gene_termSimilarityIC.out", termIndex);
		TestIO.write(dir + "termSimilarity/termSimilarityCoocurrence.out", co);
		TestIO.write(dir + "termSimilarity/index2gene_termSimilarityCoocurrence.out", termIndex);
		TestIO.write(dir + "geneSimilarity/geneMatrix.out", go);
		TestIO.write(dir + "geneSimilarity/index2gene.out", geneIndex);
		for (int net : new int[] { 1, 4 }) {
			TestIO.write(dir + "walkMatrix/index2gene_" + net + ".out", geneIndex);
			// Every walk-matrix cell is net/8, giving 0.125 for network 1 and 0.5 for network 4.
			Jama.BinaryMatrixIO.writeMatrix(new Jama.Matrix(5, 5, net / 8.0), dir + "walkMatrix/walkMatrix_" + net + ".binary");
		}
		TestIO.track(dir + "correlations/IC_GO");
		CorrelateTermSimilarity.main(new String[0]);
		// 10 pairs, e.g. head or neck (index 5, genes 0-2) with eye (7, genes 0-3): 3 shared genes of 12 pairs
		String icGo = TestIO.read(dir + "correlations/IC_GO");
		assertTrue(icGo, icGo.startsWith("IC;GO\n"));
		assertTrue(icGo, icGo.contains("\n57.0;0.25\n"));
		assertTrue(icGo, icGo.contains("\n79.0;0.16666666666666666\n"));
		// A header plus 10 term pairs.
		assertEquals(11, icGo.split("\n").length);
		String coWalk = TestIO.read(dir + "correlations/CO_RWsmallNet");
		// The co-occurrence 100 appears as ln 100 ≈ 4.605, and the walk value 0.5 is network 4's
		// 4/8.
		assertTrue(coWalk, coWalk.startsWith("CO;RWsmallNet\n4.605170185988092;0.5\n"));
		assertEquals(11, coWalk.split("\n").length);
	}

	@Test
	public void coOccurrenceFeaturesCountsDiseasesPerPairOfTermsAndAncestors() throws Exception {
		NetworkFixture.writeHpo(false);
		String out = "/home/exampleuser/tmp/test.matrix";
		TestIO.track(out);
		CoOccurrenceFeatures.main(new String[0]);
		// diseases with 2 terms: 100103 (face, seizure) and 100104 (seizure, eye)
		String[] lines = TestIO.read(out).split("\n");
		List<String> names = Arrays.asList(lines[0].split("\t"));
		// The header row names all seven terms, and row 1+k belongs to the term in column k.
		assertEquals(7, names.size());
		int face = names.indexOf("Abnormality of the face");
		int eye = names.indexOf("Abnormality of the eye");
		int seizure = names.indexOf("Seizure");
		assertEquals("1.0", lines[1 + face].split("\t")[face]);
		assertEquals("1.0", lines[1 + face].split("\t")[seizure]);
		assertEquals("1.0", lines[1 + seizure].split("\t")[face]);
		// Eye counts as an ancestor of face, so both two-term diseases count for eye and seizure,
		// giving 2.0.
		assertEquals("2.0", lines[1 + eye].split("\t")[seizure]);
		assertEquals("2.0", lines[1 + eye].split("\t")[eye]);
	}
}
