package testsupport;

import java.io.IOException;

/**
 * A small HPO and inputs shared by the tests of issue 6b. Terms: HP:0000001 All, below it
 * HP:0000118 (phenotypic abnormality), HP:0000005 > HP:0000006 (inheritance), HP:0012823, HP:0040006;
 * under HP:0000118: HP:0000152 (the only one with a definition) > HP:0000234 (alt_id HP:0000235),
 * HP:0000478, and HP:0000271 below both HP:0000234 and HP:0000478.
 * Annotated: OMIM:100100 (HP:0000271, HP:0000006; gene 11), OMIM:100200 (HP:0000478).
 */
public class JobFixture6b {

	public static final String OBO = "format-version: 1.2\ndate: 01:02:2013 10:00\n"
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

	/** annotation file in the HPOutils format (13 columns) */
	public static final String ANNOTATIONS = line("100100\tFOO SYNDROME", "HP:0000271") + line("100100\tFOO SYNDROME", "HP:0000006")
			+ line("100200\tBAR SYNDROME", "HP:0000478");

	/** writes gene_info, mim2gene and genemap (gene 11 of OMIM:100100) into dir */
	public static void writeBioData(String dir) throws IOException {
		TestIO.write(dir + "/gene_info", "9606\t11\tGENEA\t-\t-\tMIM:600001|HGNC:101\t1\t-\t-\tprotein-coding\n");
		TestIO.write(dir + "/mim2gene", "600001\tgene\t11\n");
		TestIO.write(dir + "/genemap", "1|2|3|4|5|6|7|8|9|600001|10|11|12|Foo syndrome, 100100 (3)| | \n");
	}

	private static String term(String id, String name, String... parents) {
		StringBuilder stanza = new StringBuilder("\n[Term]\nid: " + id + "\nname: " + name + "\n");
		for (String parent : parents)
			stanza.append("is_a: " + parent + "\n");
		return stanza.toString();
	}

	private static String line(String disease, String termId) {
		return "OMIM\t" + disease + "\t\t" + termId + "\tOMIM:" + disease.substring(0, 6) + "\tTAS\t\t\t\tO\tALT\t2012.01.01\n";
	}
}
