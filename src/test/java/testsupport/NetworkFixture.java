package testsupport;

import static testsupport.HpoFixture.term;

import java.io.IOException;
import java.util.Random;

import Jama.BinaryMatrixIO;
import Jama.Matrix;

/**
 * Small inputs of the gene-network programs (valrono.phenome): an ontology with the roots the loader
 * looks up, five diseases with one gene each, the NCBI/OMIM gene files, and a ring network of n genes
 * with its precalculated measure files. Everything is written through TestIO (removed by cleanup()).
 */
public class NetworkFixture {

	/** where the phenome programs read ontology and annotations (as SetupPathwayGeneMap) */
	public static final String HPO_DIR = "/Users/jdoe/Documents/workspace/omimontology_uptodate/";
	public static final String BIODATA_DIR = "/Users/jdoe/Data/biodata/NCBI/";

	public static final String OBO = "format-version: 1.2\n"
			+ term("HP:0000001", "All")
			+ term("HP:0000005", "Mode of inheritance", "HP:0000001")
			+ term("HP:0012823", "Clinical modifier", "HP:0000001")
			+ term("HP:0040006", "Mortality/Aging", "HP:0000001")
			+ term("HP:0000118", "Phenotypic abnormality", "HP:0000001")
			+ term("HP:0000152", "Abnormality of head or neck", "HP:0000118")
			+ term("HP:0000234", "Abnormality of the head", "HP:0000152")
			+ term("HP:0000478", "Abnormality of the eye", "HP:0000118")
			+ term("HP:0000271", "Abnormality of the face", "HP:0000234", "HP:0000478")
			+ term("HP:0000707", "Abnormality of the nervous system", "HP:0000118")
			+ term("HP:0001250", "Seizure", "HP:0000707");

	/** disease 10010g has gene(g-1) (g = 1..5): face {1,2,3}, eye {1,2,3,4}, seizure {3,4,5}, root {1..5} */
	public static final String ANNOTATIONS = annot(1, "HP:0000271") + annot(2, "HP:0000271") + annot(3, "HP:0000271")
			+ annot(3, "HP:0001250") + annot(4, "HP:0001250") + annot(4, "HP:0000478") + annot(5, "HP:0001250");

	/**
	 * the Entrez id of network index i (gene(0..4) are the disease genes); spread out, as real ids are,
	 * since a set of genes hashes to the sum of its ids
	 */
	public static int gene(int i) {
		return GENES[i];
	}

	private static final int[] GENES = new Random(7).ints(200, 1, 100000000).toArray();

	private static String annot(int g, String hpo) {
		return "OMIM\t10010" + g + "\tDisease " + g + "\t\t" + hpo + "\tOMIM:10010" + g + "\tIEA\t\t\t\tO\tDIS " + g
				+ "\t2012.01.01\tHPO\n";
	}

	/** writes ontology, annotations and (with genes) the gene files at the fixed paths above */
	public static void writeHpo(boolean withGenes) throws IOException {
		TestIO.write(HPO_DIR + "human-phenotype-ontology.obo", OBO);
		TestIO.write(HPO_DIR + "phenotype_annotation.omim", ANNOTATIONS);
		if (!withGenes)
			return;
		String info = "", mim2gene = "", genemap = "";
		for (int g = 1; g <= 5; g++) {
			info += "9606\t" + gene(g - 1) + "\tGENE" + g + "\t-\t-\tHGNC:" + g + "\t1\t-\t-\tprotein-coding\n";
			mim2gene += "60000" + g + "\tgene\t" + gene(g - 1) + "\n";
			genemap += "1|2|3|4|5|6|7|8|9|60000" + g + "|10|11|12|Disease " + g + ", 10010" + g + " (3)| | \n";
		}
		HpoFixture.writeGeneFiles(BIODATA_DIR, info, mim2gene, genemap);
	}

	/**
	 * A ring of n genes (index i = gene(i), neighbours at distance 1) with the files the gene-set
	 * measures read in networkFolder, and coexpression of all genes at coexpressionPrefix(+IdxMap).
	 */
	public static void writeNetwork(String networkFolder, String coexpressionPrefix, int n) throws IOException {
		Matrix apsp = new Matrix(n, n);
		Matrix coexpression = new Matrix(n, n);
		String idx = "", closeness = "", clustering = "", degree = "", mcl = "", betweenness = ",x\n", pagerank = "",
				eigenvector = "";
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				apsp.set(i, j, Math.min(Math.abs(i - j), n - Math.abs(i - j)));
				coexpression.set(i, j, ((i + j) % 10) / 10.0);
			}
			int g = gene(i);
			idx += i + " " + g + "\n";
			closeness += g + "\t" + (i % 7) / 10.0 + "\n";
			clustering += g + "\t" + (i % 5) / 10.0 + "\n";
			degree += g + "\t" + (2 + i % 3) + "\n";
			mcl += g + "\t" + i / 3 + "\n";
			betweenness += (i + 1) + "," + i * 0.5 + "\n";
			pagerank += (i + 1) + "," + (i % 4) / 100.0 + "\n";
			eigenvector += (i + 1) + "," + i / 2 + "\n";
		}
		TestIO.track(networkFolder + "apsp.binary");
		BinaryMatrixIO.writeMatrix(apsp, networkFolder + "apsp.binary");
		TestIO.write(networkFolder + "apsp.idxMap", idx);
		TestIO.write(networkFolder + "closenessCentr.out", closeness);
		TestIO.write(networkFolder + "clusteringCoefficient.out", clustering);
		TestIO.write(networkFolder + "degree.out", degree);
		TestIO.write(networkFolder + "modulesByMCL.out", mcl);
		TestIO.write(networkFolder + "betweenness.out", betweenness);
		TestIO.write(networkFolder + "pagerank.out", pagerank);
		TestIO.write(networkFolder + "modulesEigenvector.out", eigenvector);
		TestIO.track(coexpressionPrefix);
		BinaryMatrixIO.writeMatrix(coexpression, coexpressionPrefix);
		TestIO.write(coexpressionPrefix + "IdxMap", idx);
	}

	/** writes the same random distribution (one comma-separated line) for each measure and 4..15 genes */
	public static void writeRandomDistributions(String randomFolder, String values, String... measures) throws IOException {
		for (String measure : measures)
			for (int k = 4; k <= 15; k++)
				TestIO.write(randomFolder + measure + k, values);
	}
}
