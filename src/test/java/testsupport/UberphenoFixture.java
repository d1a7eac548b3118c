package testsupport;

import static testsupport.HpoFixture.term;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

/**
 * Small HPO, Uberpheno and NCBI inputs shared by the cross-species, gene-list and alignment tests.
 * Diseases: OMIM:100100 (two limb terms, gene GENEA 11), OMIM:100200 (two face terms and Cataract,
 * gene GENEB 22), OMIM:100300 (one limb term and one of the excluded HP:0003197, gene GENEC 33).
 */
public class UberphenoFixture {

	public static final String HP_OBO = "format-version: 1.2\n"
			+ term("HP:0000001", "All")
			+ term("HP:0000005", "Mode of inheritance", "HP:0000001")
			+ term("HP:0012823", "Clinical modifier", "HP:0000001")
			+ term("HP:0040006", "Mortality/Aging", "HP:0000001")
			+ term("HP:0000118", "Phenotypic abnormality", "HP:0000001")
			+ term("HP:0000924", "Abnormality of the skeletal system", "HP:0000118")
			+ term("HP:0003197", "Overgrowth", "HP:0000924")
			+ term("HP:0040064", "Abnormality of limbs", "HP:0000924")
			+ term("HP:0001155", "Abnormality of the hand", "HP:0040064")
			+ term("HP:0001780", "Abnormality of toe", "HP:0040064")
			+ term("HP:0100807", "Long fingers", "HP:0001155", "HP:0001780")
			+ term("HP:0030084", "Clinodactyly", "HP:0001155")
			+ term("HP:0000234", "Abnormality of the head", "HP:0000118")
			+ term("HP:0000271", "Abnormality of the face", "HP:0000234")
			+ term("HP:0000316", "Hypertelorism", "HP:0000271")
			+ term("HP:0000347", "Micrognathia", "HP:0000271")
			+ term("HP:0000478", "Abnormality of the eye", "HP:0000118")
			+ term("HP:0000518", "Cataract", "HP:0000478") + "synonym: \"Opacity of the lens\" EXACT []\n";

	/** the HPO plus mouse and zebrafish classes; HP:0001155, MP:0000550 and ZP:0000100 are equivalent, and HP:0000234 and MP:0000553 */
	public static final String UBERPHENO_OBO = HP_OBO
			+ term("MP:0000001", "mammalian phenotype")
			+ term("MP:0000550", "abnormal forelimb morphology", "MP:0000001") + "equivalent_to: HP:0001155\n"
			+ term("MP:0000551", "abnormal paw", "MP:0000550")
			+ term("MP:0000552", "short digits", "MP:0000550")
			+ term("MP:0000553", "abnormal head morphology", "MP:0000001") + "equivalent_to: HP:0000234\n"
			+ term("MP:0000554", "abnormal eye morphology", "MP:0000001")
			+ term("ZP:0000100", "abnormal fin") + "equivalent_to: MP:0000550\n";

	private static final String ANNOTATION_END = "\tIEA\t\t\t\tO\tX\t2012.01.01\tHPO\n";
	public static final String ANNOTATION = "#DB\tid\tname\n"
			+ "OMIM\t100100\tLIMB DISEASE\t\tHP:0100807\tOMIM:100100" + ANNOTATION_END
			+ "OMIM\t100100\tLIMB DISEASE\t\tHP:0030084\tOMIM:100100" + ANNOTATION_END
			+ "OMIM\t100200\tFACE DISEASE\t\tHP:0000316\tOMIM:100200" + ANNOTATION_END
			+ "OMIM\t100200\tFACE DISEASE\t\tHP:0000347\tOMIM:100200" + ANNOTATION_END
			+ "OMIM\t100200\tFACE DISEASE\t\tHP:0000518\tOMIM:100200" + ANNOTATION_END
			+ "OMIM\t100300\tBONE DISEASE\t\tHP:0003197\tOMIM:100300" + ANNOTATION_END
			+ "OMIM\t100300\tBONE DISEASE\t\tHP:0030084\tOMIM:100300" + ANNOTATION_END;

	public static final String GENE_INFO = "9606\t11\tGENEA\t-\t-\tMIM:600001\t1\t-\t-\tprotein-coding\n"
			+ "9606\t22\tGENEB\t-\t-\tMIM:600002\t2\t-\t-\tprotein-coding\n"
			+ "9606\t33\tGENEC\t-\t-\tMIM:600003\tX\t-\t-\tprotein-coding\n";

	public static final String GENE2ACCESSION_HEADER = "#Format: tax_id GeneID status RNA_nucleotide_accession.version RNA_nucleotide_gi protein_accession.version protein_gi genomic_nucleotide_accession.version genomic_nucleotide_gi start_position_on_the_genomic_accession end_position_on_the_genomic_accession orientation assembly mature_peptide_accession.version mature_peptide_gi Symbol (tab is used as a separator, pound sign - start of a comment)\n";

	/** writes the HPO and its annotation file at the given paths */
	public static void writeHpo(String oboPath, String annotationPath) throws IOException {
		TestIO.write(oboPath, HP_OBO);
		TestIO.write(annotationPath, ANNOTATION);
	}

	/** writes the gene files of the three genes (no Orphanet files) into dir */
	public static void writeBiodata(String dir) throws IOException {
		HpoFixture.writeGeneFiles(dir, GENE_INFO, "600001\tgene\t11\n600002\tgene\t22\n600003\tgene\t33\n",
				"1|2|3|4|5|6|7|8|9|600001|10|11|12|Limb disease, 100100 (3)| | \n"
				+ "1|2|3|4|5|6|7|8|9|600002|10|11|12|Face disease, 100200 (3)| | \n"
				+ "1|2|3|4|5|6|7|8|9|600003|10|11|12|Bone disease, 100300 (3)| | \n");
	}

	/** writes dir/gene2accession.gz with the header line the reader insists on and one position of gene 11 */
	public static void writeGene2accession(String dir) throws IOException {
		File f = TestIO.track(dir + "gene2accession.gz");
		Writer out = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(f)), "UTF-8");
		out.write(GENE2ACCESSION_HEADER + "9606\t11\t-\t-\t-\t-\t-\t-\t-\t100\t200\t+\tReference GRCh37 Primary Assembly\t-\t-\tGENEA\n");
		out.close();
	}
}
