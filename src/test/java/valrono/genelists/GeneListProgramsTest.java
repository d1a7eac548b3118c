/*
 * Runs three programs that build gene lists from fixed input paths, each writing a tab-separated
 * table. After a header, a gene line may be followed by lines with an empty gene column that add
 * more evidence for it. Each test sorts only the lines after the header and any such continuation
 * lines, so the check does not depend on the order of genes in the output. The HPO-based tests
 * write their inputs with UberphenoFixture.
 */
package valrono.genelists;

import static org.junit.Assert.assertEquals;
import static testsupport.HpoFixture.term;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import testsupport.TestIO;
import testsupport.UberphenoFixture;

public class GeneListProgramsTest {

	private static final String HPO = "/Users/jdoe/Documents/workspace/omimontology_uptodate/";
	private static final String MGI = "/Users/jdoe/Data/MGIdata/";

	@After
	public void cleanup() {
		TestIO.cleanup();
	}

	@Test
	public void mouseLimbGenesAreListedWithTheirHumanOrthologs() throws Exception {
		// MP:0000551 (abnormal paw) sits below MP:0005371 (limbs/digits/tail phenotype), and
		// MP:0000553 (abnormal head) is outside that branch.
		TestIO.write(MGI + "MPheno_OBO.ontology.ontology", "format-version: 1.2\n" + term("MP:0000001", "mammalian phenotype")
				+ term("MP:0005371", "limbs/digits/tail phenotype", "MP:0000001") + term("MP:0000551", "abnormal paw", "MP:0005371")
				+ term("MP:0000553", "abnormal head", "MP:0000001"));
		// Genc's head term is outside the limb branch, so GENEC must not be listed. Gena carries
		// MGI:1 and MGI:3, but only MGI:1 has a human ortholog line, so only MGI:1 appears.
		TestIO.write(MGI + "MGI_PhenoGenoMP.rpt.rpt", "Gena<tm1>\tGena<tm1>\tMP:0000551\t129\tMGI:1,MGI:3\tMGI\n"
				+ "Genb<tm1>\tGenb<tm1>\tMP:0005371\t129\tMGI:2\tMGI\nGenc<tm1>\tGenc<tm1>\tMP:0000553\t129\tMGI:4\tMGI\n");
		TestIO.write(MGI + "HMD_HumanPhenotype.rpt.rpt", "GENEA\t11\tx\tMGI:1\nGENEB\t22\tx\tMGI:2\nGENEC\t33\tx\tMGI:4\n");
		String out = "/Users/jdoe/Documents/projects/limb-study/limbGenesMouseOrtho.txt";
		TestIO.track(out);
		CreateMouseToHumanLimbGenesList.main(new String[0]);
		String[] lines = TestIO.read(out).split("\n");
		// The sort starts at index 1 so the header stays first.
		Arrays.sort(lines, 1, lines.length);
		assertEquals("[MGI-ID\tHuman Gene (Symbol/EntrezGeneId)\tMouse Phenotypes, MGI:1\tGENEA (11)\tabnormal paw (MP:0000551), "
				+ "MGI:2\tGENEB (22)\tlimbs/digits/tail phenotype (MP:0005371)]", Arrays.toString(lines));
	}

	@Test
	public void limbGenesComeFromDiseasesWithTwoLimbTermsPathwaysAndMouse() throws Exception {
		UberphenoFixture.writeHpo(HPO + "human-phenotype-ontology.obo", HPO + "phenotype_annotation.omim");
		UberphenoFixture.writeBiodata("/Users/jdoe/Data/ncbidata/");
		String dir = "/Users/jdoe/Documents/projects/limb-study/";
		// a pathway symbol without Entrez id is passed over
		TestIO.write(dir + "pathwayGenes.csv", "Symbol;Pathway;Comment\nGENEA;WNT;;\ngenec;SHH;limb bud;\nGENEZ;FGF;\n");
		TestIO.write(dir + "mouseOrtho.csv", "Gene;Phenotypes\nGENEB (22);abnormal paw;\nGENEA (11);short digits\n");
		TestIO.track(dir + "allData.txt");
		AddHPOGenesToPWandMouseLimbGenes.main(new String[0]);
		// OMIM:100300 has only one limb term outside the excluded HP:0003197
		String[] lines = TestIO.read(dir + "allData.txt").split("\n");
		// Index 4 keeps the header and GENEA's three lines (Omim, pathway and mouse evidence) in
		// place; only the GENEB and GENEC lines are sorted.
		Arrays.sort(lines, 4, lines.length);
		assertEquals("[Gene\tEvidence Type\tEvidence Text, GENEA (11)\tOmim/HPO\tMIM:OMIM:100100/LIMB DISEASE, \tPathways\tPathway:WNT, "
				+ "\tMPO\tMouse Ortho:short digits, GENEB (22)\tMPO\tMouse Ortho:abnormal paw, GENEC (33)\tPathways\tPathway:SHH;limb bud]",
				Arrays.toString(lines));
	}

	@Test
	public void craniofacialGenesComeFromDiseasesWntFgfAndMouse() throws Exception {
		UberphenoFixture.writeHpo(HPO + "human-phenotype-ontology.obo", HPO + "phenotype_annotation.omim");
		UberphenoFixture.writeBiodata("/Users/jdoe/Data/biodata/NCBI/");
		String dir = "/Users/jdoe/Documents/projects/cranio-study/";
		// a WNT gene with an empty evidence column is listed with empty evidence
		TestIO.write(dir + "Wnt.csv", "Gene;x;y;Evidence\nGENEB (22);a;b;Wnt ligand\nGENEC (33);a;b;\n");
		// Symbol fgf1 is written upper-cased with Entrez 2246, and the missing comment column
		// leaves the text Pathway: with nothing after it.
		TestIO.write(dir + "Ffg_plus.csv", "Entrez;Symbol;x;Comment\n2246;fgf1\n");
		// a mouse gene without Entrez id (empty last column) is passed over
		TestIO.write(dir + "preliminary-mouse-cranio.csv", "Symbol;Entrez\n\"Gena\";14000\n\"Gena\";14000\n\"Genz\";15000\n\"Geny\";\n");
		// Gena is listed as its upper-cased mouse symbol GENA with the Entrez id 11 taken from
		// this line.
		TestIO.write(MGI + "HMD_HumanPhenotype.rpt", "GENEA\t11\tGena\tMGI:1\n");
		TestIO.track(dir + "allData.txt");
		SetupCranifacialGenes.main(new String[0]);
		String[] lines = TestIO.read(dir + "allData.txt").split("\n");
		// Index 3 keeps the header, GENEB's Omim line and its WNT continuation line in place.
		Arrays.sort(lines, 3, lines.length);
		assertEquals("[Gene\tEvidence Type\tEvidence Text, GENEB (22)\tOmim/HPO\tMIM:OMIM:100200/FACE DISEASE, \tWNT pathway\tWnt ligand, "
				+ "FGF1 (2246)\tFGF pathway\tPathway:, GENA (11)\tMGI\tMGI:Mouse Cranio Gene, GENEC (33)\tWNT pathway\t]", Arrays.toString(lines));
	}
}
