package testsupport;

import hpo.DiseaseGeneMapper;
import hpo.HPOutils;

import java.io.IOException;

/**
 * Small HPOs and annotation files, the one OBO term builder and the one gene-file writer of the tests.
 * OBO and ANNOTATIONS, with gene/Orphanet data, for the loader HPOutils.parseOntoAndAssociation.
 * Annotated: OMIM:100100 (Seizures via alt_id HP:0002279 with congenital onset, NOT Microcephaly,
 * autosomal dominant), OMIM:100300 (Intellectual disability, written MIM, frequency), ORPHANET:5
 * (Microcephaly, 12-column line). Genes: GENEA 11 (OMIM gene 600001; phenotype 100100), GENEB 22
 * (OMIM gene 600002; phenotype 100200, which is not annotated; ORPHANET:5, whose xref gives OMIM:100300).
 */
public class HpoFixture {

	public static final String OBO = "format-version: 1.2\ndate: 20:01:2012 06:00\n"
			+ term("HP:0000001", "All")
			+ term("HP:0000005", "Mode of inheritance", "HP:0000001")
			+ term("HP:0000006", "Autosomal dominant inheritance", "HP:0000005")
			+ term("HP:0000118", "Phenotypic abnormality", "HP:0000001")
			+ term("HP:0000707", "Abnormality of the nervous system", "HP:0000118")
			+ "def: \"An abnormality of the nervous system.\" []\nxref: UMLS:C0497552\n"
			+ term("HP:0001250", "Seizures", "HP:0000707") + "alt_id: HP:0002279\nsynonym: \"Epileptic seizures\" EXACT []\n"
			+ term("HP:0001249", "Intellectual disability", "HP:0000707") + "synonym: \"Mental retardation\" EXACT []\n"
			+ term("HP:0000152", "Abnormality of head or neck", "HP:0000118")
			+ term("HP:0000252", "Microcephaly", "HP:0000152") + "alt_id: HP:0000253\n"
			+ term("HP:0012823", "Clinical modifier", "HP:0000001")
			+ term("HP:0003577", "Congenital onset", "HP:0012823")
			+ term("HP:0040006", "Mortality/Aging", "HP:0000001")
			+ term("HP:0000003", "obsolete Multicystic kidney dysplasia") + "is_obsolete: true\n";

	public static final String ANNOTATIONS = "#comment line\n\n"
			+ "OMIM\t100100\tFOO SYNDROME\t\tHP:0002279\tOMIM:100100\tTAS\tHP:0003577\t\t\tO\tFOO2\t2012.01.01\tHPO\n"
			+ "OMIM\t100100\tFOO SYNDROME\tNOT\tHP:0000252\tOMIM:100100\tIEA\t\t\t\tO\tFOO2\t2012.01.01\n"
			+ "OMIM\t100100\tFOO SYNDROME\t\tHP:0000006\tOMIM:100100\tIEA\t\t\t\tI\tFOO2\t2012.01.01\n"
			+ "MIM\t100300\tBAR SYNDROME\t\tHP:0001249\tOMIM:100300\tPCS\t\tfrequent\t\tO\tBAR\t2012.02.01\n"
			+ "ORPHANET\t5\tDisorder five\t\tHP:0000252\tORPHANET:5\tTAS\t\tO\tD5\t2012.03.01\tHPO\n";

	/**
	 * A second small HPO: HP:0000152 (the only term with a definition) > HP:0000234 (alt_id HP:0000235),
	 * HP:0000478, and HP:0000271 below both HP:0000234 and HP:0000478; inheritance HP:0000005 > HP:0000006.
	 * FACE_ANNOTATIONS: OMIM:100100 (HP:0000271, HP:0000006), OMIM:100200 (HP:0000478).
	 */
	public static final String FACE_OBO = "format-version: 1.2\ndate: 01:02:2013 10:00\n"
			+ term("HP:0000001", "All")
			+ term("HP:0000118", "Phenotypic abnormality", "HP:0000001")
			+ term("HP:0000005", "Mode of inheritance", "HP:0000001")
			+ term("HP:0000006", "Autosomal dominant inheritance", "HP:0000005")
			+ term("HP:0012823", "Clinical modifier", "HP:0000001")
			+ term("HP:0040006", "Mortality/Aging", "HP:0000001")
			+ term("HP:0000152", "Abnormality of head or neck", "HP:0000118") + "def: \"An abnormality of head and neck.\" []\n"
			+ term("HP:0000234", "Abnormality of the head", "HP:0000152") + "alt_id: HP:0000235\n"
			+ term("HP:0000478", "Abnormality of the eye", "HP:0000118")
			+ term("HP:0000271", "Abnormality of the face", "HP:0000234", "HP:0000478");

	public static final String FACE_ANNOTATIONS = "OMIM\t100100\tFOO SYNDROME\t\tHP:0000271\tOMIM:100100\tTAS\t\t\t\tO\tALT\t2012.01.01\n"
			+ "OMIM\t100100\tFOO SYNDROME\t\tHP:0000006\tOMIM:100100\tTAS\t\t\t\tO\tALT\t2012.01.01\n"
			+ "OMIM\t100200\tBAR SYNDROME\t\tHP:0000478\tOMIM:100200\tTAS\t\t\t\tO\tALT\t2012.01.01\n";

	/** writes the gene files the loader reads into dir: gene_info, mim2gene.txt (its fallback name, as OMIM names it) and genemap */
	public static void writeGeneFiles(String dir, String geneInfo, String mim2gene, String genemap) throws IOException {
		TestIO.write(dir + "/gene_info", geneInfo);
		TestIO.write(dir + "/mim2gene.txt", mim2gene);
		TestIO.write(dir + "/genemap", genemap);
	}

	/** writes the gene files of OBO's diseases, en_product6.xml and en_product1.xml into dir */
	public static void writeBioData(String dir) throws IOException {
		writeGeneFiles(dir, "#Format: tax_id GeneID Symbol\n"
				+ "9606\t11\tgenea\t-\t-\tMIM:600001|HGNC:101\t1\t-\t-\tprotein-coding\n"
				+ "9606\t22\tGENEB\t-\t-\tHGNC:202\t2\t-\t-\tprotein-coding\n"
				+ "9606\t44\tPSG\t-\t-\t-\t2\t-\t-\tpseudo\n"
				+ "10090\t99\tMouse\t-\t-\t-\t1\t-\t-\tprotein-coding\n",
				"#MIM number\ttype\tGeneID\n600001\tgene\t11\n600002\tgene\t22\n100100\tphenotype\t-\n100200\tphenotype\t-\n",
				"1|2|3|4|5|6|7|8|9|600001|10|11|12|Foo syndrome, 100100 (3); {Breast cancer, susceptibility}, 114480 (3)| | \n"
				+ "1|2|3|4|5|6|7|8|9|600002|10|11|12|[Some trait], 100400 (1)|Bar-like, 100200 (3)| \n");
		TestIO.write(dir + "/en_product6.xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<JDBOR><DisorderList count=\"1\">"
				+ "<Disorder id=\"1\"><OrphaNumber>5</OrphaNumber><Name lang=\"en\">Disorder five</Name><DisorderGeneAssociationList>"
				+ "<DisorderGeneAssociation><Gene id=\"9\"><Symbol>GENEB</Symbol><ExternalReferenceList><ExternalReference>"
				+ "<Source>OMIM</Source><Reference>600002</Reference></ExternalReference></ExternalReferenceList></Gene>"
				+ "</DisorderGeneAssociation></DisorderGeneAssociationList></Disorder></DisorderList></JDBOR>\n");
		TestIO.write(dir + "/en_product1.xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<JDBOR><DisorderList count=\"1\">"
				+ "<Disorder id=\"1\"><OrphaNumber>5</OrphaNumber><Name lang=\"en\">Disorder five</Name><ExternalReferenceList>"
				+ "<ExternalReference><Source>OMIM</Source><Reference>100300</Reference></ExternalReference></ExternalReferenceList>"
				+ "</Disorder></DisorderList></JDBOR>\n");
	}

	/** undoes the static loader settings a test made (gene data and Orphanet paths, gene links) */
	public static void resetLoader() {
		HPOutils.setBioDataPath(null);
		DiseaseGeneMapper.setOrphanetPath(null);
		HPOutils.diseaseGeneMapper = null;
		HPOutils.term2entrezIds.clear();
		HPOutils.entrezId2terms.clear();
	}

	/** an OBO [Term] stanza; lines appended to it (def, alt_id, synonym, ...) belong to the term */
	public static String term(String id, String name, String... parents) {
		StringBuilder b = new StringBuilder("\n[Term]\nid: ").append(id).append("\nname: ").append(name).append('\n');
		for (String p : parents)
			b.append("is_a: ").append(p).append('\n');
		return b.toString();
	}
}
