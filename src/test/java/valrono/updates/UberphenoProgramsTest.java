/*
 * Checks the cross-species programs. One merges the combined phenotype ontology so that each
 * equivalence cluster keeps one term and the others become alt_ids. The other joins human disease
 * phenotypes with those of mouse and zebrafish orthologs into gene annotation and term-to-gene
 * files. Static flags, the gene map and the Orphanet path persist, so cleanup resets them.
 */
package valrono.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hpo.DiseaseGeneMapper;

import java.io.File;

import org.junit.After;
import org.junit.Test;

import testsupport.TestIO;
import testsupport.UberphenoFixture;
import valrono.UberphenoUtil;

public class UberphenoProgramsTest {

	private static final String DIR = System.getProperty("java.io.tmpdir") + "/uberpheno_programs_test/";

	@After
	public void cleanup() {
		TestIO.cleanup();
		// Static settings and the gene map would otherwise carry over to later tests.
		UberphenoUtil.setDoManualBugFixes(false);
		UberphenoUtil.geneid2gene.clear();
		DiseaseGeneMapper.setOrphanetPath(null);
	}

	@Test
	public void mergedOntologyKeepsOneTermPerEquivalenceClusterAndDropsTheManualEdges() throws Exception {
		// An anonymous "_:" term is renamed with the UPHENO_ANON prefix in the intermediate "_mod"
		// file and then merged as an alt_id.
		String merged = merge(UberphenoFixture.UBERPHENO_OBO + "\n[Term]\nid: _:genid1\nname: anonymous\nequivalent_to: ZP:0000100\n");
		assertTrue(TestIO.read(DIR + "upheno.obo_mod").contains("\nid: UPHENO_ANON:genid1\n"));
		// A synthetic root is added above each ontology's root.
		assertTrue(merged.startsWith("format-version: 1.2\ndate: 20:01:2012 06:00\ndefault-namespace: uberpheno_yadda\n\n\n"
				+ "[Term]\nid: UBERPHENO:00000001\nname: UBERPHENO_ROOT\n\n[Term]\nid: HP:0000001\nname: All\nis_a: UBERPHENO:00000001 ! UBERPHENO_ROOT\n\n"));
		for (String alt : new String[] { "MP:0000550", "ZP:0000100", "UPHENO_ANON:genid1" }) {
			assertTrue(merged, merged.contains("alt_id: " + alt + "\n"));
			assertFalse(merged, merged.contains("id: " + alt + "\nname"));
		}
		// MP:0000551's parent merged into HP:0001155, so its is_a now points there.
		assertTrue(merged, merged.contains("id: MP:0000551\nname: abnormal paw\nis_a: HP:0001155 ! Abnormality of the hand\n\n"));
		// the manual fix drops "Long fingers" is_a "Abnormality of toe"
		assertTrue(merged, merged.contains("id: HP:0100807\nname: Long fingers\nis_a: HP:0001155 ! Abnormality of the hand\n\n"));
		assertTrue(merged, merged.contains("id: MP:0000001\nname: mammalian phenotype\nis_a: UBERPHENO:00000001 ! UBERPHENO_ROOT\n\n"));
	}

	@Test
	public void equivalenceToAnIdMissingFromTheOntologyIsSkipped() throws Exception {
		// The extra equivalence lands on the last fixture term and names an id that is absent, so
		// the merge must still keep ZP:0000100 as an alt_id.
		assertTrue(merge(UberphenoFixture.UBERPHENO_OBO + "equivalent_to: MP:0009999\n").contains("alt_id: ZP:0000100\n"));
	}

	/** runs GenerateUberphenoMergedOntology on the given ontology text and returns the merged ontology */
	private static String merge(String oboText) throws Exception {
		String obo = DIR + "upheno.obo";
		TestIO.write(obo, oboText);
		TestIO.track(obo + "_mod");
		TestIO.track(obo + "_merged.obo");
		GenerateUberphenoMergedOntology.main(new String[] { "-i", obo });
		return TestIO.read(obo + "_merged.obo");
	}

	@Test
	public void annotationFileJoinsDiseasePhenotypesWithThoseOfAllOrthologs() throws Exception {
		String data = DIR + "data/", out = DIR + "out";
		TestIO.write(DIR + "upheno.obo", UberphenoFixture.UBERPHENO_OBO);
		UberphenoFixture.writeHpo(data + "hp.obo", data + "phenotype_annotation.tab");
		UberphenoFixture.writeBiodata(data);
		UberphenoFixture.writeGene2accession(data);
		// GENEA has two mouse orthologs, each with its own phenotype
		TestIO.write(data + "HMD_HumanPhenotype.rpt", "GENEA\t11\tx\tGena\tMGI:1\nGENEB\t22 x\tx\tGenb\tMGI:2\nGENEA\t11\tx\tGena2\tMGI:3\n");
		// Gena has a second genotype annotated with the absent MP:0009999.
		TestIO.write(data + "MGI_PhenoGenoMP.rpt", "Gena<tm1>\tMP:0000551\t1\tMGI:1\nGena<tm2>\tMP:0009999\t1\tMGI:1\nGena2<tm1>\tMP:0000552\t1\tMGI:3\nGenb<tm1>\tMP:0000553\t1\tMGI:2\n");
		TestIO.write(data + "ortho.txt", "ZDB-GENE-1|gena|x|GENEA|11\n");
		TestIO.write(data + "zp.annot", "ZDB-GENE-1\tZP:0000100\n");
		new File(out).mkdir();
		GenerateUberphenoAnnotationFile.main(new String[] { "-u", DIR + "upheno.obo", "-d", data, "-o", out });

		// MP:0009999 is not in the ontology, so it gives Gena no annotation
		assertFalse(UberphenoUtil.geneid2gene.get("MGI:1").getAnnotations().contains(null));
		String annotations = TestIO.read(out + "/HSgenes_crossSpeciesPhenoAnnotation.txt");
		// The expected total of 14 lines is written as the sum 3 + 7 + 4.
		assertEquals(3 + 7 + 4, annotations.split("\n").length);
		for (String line : new String[] { "11;GENEA;Long fingers (HP:0100807);OMIM:100100", "33;GENEC;Overgrowth (HP:0003197);OMIM:100300",
				"11;GENEA;abnormal paw (MP:0000551);Gena (MGI:1/MOUSE)", "11;GENEA;short digits (MP:0000552);Gena2 (MGI:3/MOUSE)",
				"11;GENEA;abnormal fin (ZP:0000100);gena (ZDB-GENE-1/ZEBRAF)", "22;GENEB;abnormal head morphology (MP:0000553);Genb (MGI:2/MOUSE)" })
			assertTrue(annotations, annotations.contains("\n" + line + "\n"));
		String term2genes = TestIO.read(out + "/crossSpeciesPheno_2_HSgenes.txt");
		// Each row is term id, name, then one "id,symbol" field per gene.
		assertTrue(term2genes, term2genes.contains("\nHP:0000271;Abnormality of the face;22,GENEB\n"));
		// ascending by number of genes: a root with all three genes comes last
		String[] lines = term2genes.split("\n");
		assertEquals(2 + 3, lines[lines.length - 1].split(";").length);
	}
}
