/*
 * Runs the annotation-suggestion program on a small OMIM text file and the fixture ontology and
 * annotations. It checks exact and fuzzy matches of clinical-synopsis lines, and frequency, onset,
 * modifier and NOT qualifiers. It also checks the reports for removed or moved entries that are
 * still annotated, and per-disease files for entries not yet annotated. Expected lines are built
 * by a helper so the column layout lives in one place.
 */
package valrono.updates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;

import testsupport.HpoFixture;
import testsupport.TestIO;

public class SuggestAnnotationUpdatesTest {

	private final String dir = System.getProperty("java.io.tmpdir") + "/suggest_annotation_test";
	/**
	 * Suggested lines carry the run date, so the expected date is taken the same way.
	 */
	private final String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());

	@After
	public void cleanup() {
		TestIO.cleanup();
	}

	/** a suggested Phenote line (IEA, assigned by HPO:jdoe, dated today) */
	private String row(String omim, String title, String term, String onset, String freq, String not, String description) {
		// Empty columns sit between the title and the term, the NOT value fills two columns, and
		// the term and onset values each span an id and a name.
		return "OMIM:" + omim + "\t" + title + "\t\t\t\t\t" + term + "\t" + onset + "\tIEA\tIEA\t" + freq + "\t\t\t" + not + "\t" + not
				+ "\t" + description + "\tOMIM:" + omim + "\tHPO:jdoe\t" + today + "\n";
	}

	@Test
	public void suggestsNewAnnotationsFromClinicalSynopses() throws Exception {
		TestIO.write(dir + "/hp.obo", HpoFixture.OBO);
		TestIO.write(dir + "/phenotype_annotation_hpoteam.tab", HpoFixture.ANNOTATIONS
				+ "OMIM\t100250\tOLD SYNDROME\t\tHP:0000252\tOMIM:100250\tIEA\t\t\t\tO\tOLD\t2012.01.01\n");
		TestIO.write(dir + "/omim.txt", "*RECORD*\n*FIELD* NO\n100100\n*FIELD* TI\n#100100 FOO SYNDROME\n*FIELD* CS\n\n"
				+ "Neuro:\n   Epileptic seizures;\n   Intellectual disability;\n   Mental retardations\n\nHead:\n   Microcephaly\n\n"
				+ "*RECORD*\n*FIELD* NO\n100250\n*FIELD* TI\n^100250 REMOVED FROM DATABASE\n"
				+ "*RECORD*\n*FIELD* NO\n100300\n*FIELD* TI\n^100300 MOVED TO 100400\n"
				+ "*RECORD*\n*FIELD* NO\n600001\n*FIELD* TI\n*600001 GENE A; GENEA\n"
				+ "*RECORD*\n*FIELD* NO\n100500\n*FIELD* TI\n%100500 NEW SYNDROME\n*FIELD* CS\n\n"
				+ "Neuro:\n   Seizures (congenital);\n   Intellectual disability, mild;\n   Mental retardation (50%);\n   [Behavior];\n   Normal intelligence;\n"
				+ "   Progressive intellectual disability\n\nHead:\n   Microcephaly (in some patients);\n   Odd unmapped feature\n\n"
				+ "Misc:\n   Caused by mutation in GENEA\n");

		String printed = TestIO.stdout(() -> SuggestAnnotationUpdates.main(new String[] { "-d", dir, "-o", dir }));

		// FOO SYNDROME: seizures (by synonym) and the NOT-annotated microcephaly are known already
		String id = "HP:0001249\tIntellectual disability";
		assertEquals(row("100100", "#100100 FOO SYNDROME", id, "\t", "", "", "OMIM-CS:NEURO > INTELLECTUAL DISABILITY"),
				TestIO.read(dir + "/annotationUpdates_exact.txt"));
		assertEquals(row("100100", "#100100 FOO SYNDROME", id, "\t", "", "", "OMIM-CS:NEURO > MENTAL RETARDATIONS"),
				TestIO.read(dir + "/annotationUpdates_fuzzy.txt"));
		// The plural "MENTAL RETARDATIONS" matched only fuzzily, so it is printed as a candidate
		// synonym.
		assertTrue(printed, printed.contains("HP:0001249\nsynonym: \"MENTAL RETARDATIONS\" RELATED [HPO:jdoe]\n"));
		assertTrue(printed, printed.contains("ODD UNMAPPED FEATURE ("));
		assertEquals("100250 is marked removed in omim.txt, but is still present in annotation-file.\n",
				TestIO.read(dir + "/removedButStillAnnotated.txt"));
		assertEquals("100300 is marked as moved to \"100400\" in omim.txt, but is still present in annotation-file.\n",
				TestIO.read(dir + "/movedButStillAnnotated.txt"));

		String title = "%100500 NEW SYNDROME";
		String exact = TestIO.read(dir + "/new_exact/OMIM-100500.tab");
		assertTrue(exact, exact.startsWith("Disease ID\tDisease Name\t"));
		// The header plus five exact rows. The fuzzy and unmapped lines are not written here.
		assertEquals(exact, 6, exact.split("\n").length);
		// "(in some patients)" becomes frequency "rare", and "(50%)" further down becomes "50 %".
		assertTrue(exact, exact.contains(row("100500", title, "HP:0000252\tMicrocephaly", "\t", "rare", "",
				"OMIM-CS:HEAD > MICROCEPHALY (IN SOME PATIENTS)")));
		assertTrue(exact, exact.contains(row("100500", title, id, "\t", "", "",
				"MODIFIER:MILD;OMIM-CS:NEURO > INTELLECTUAL DISABILITY, MILD")));
		assertTrue(exact, exact.contains(row("100500", title, id, "\t", "50 %", "", "OMIM-CS:NEURO > MENTAL RETARDATION (50%)")));
		// "(congenital)" is written as the onset term instead of frequency.
		assertTrue(exact, exact.contains(row("100500", title, "HP:0001250\tSeizures", "HP:0003577\tCongenital onset", "", "",
				"OMIM-CS:NEURO > SEIZURES (CONGENITAL)")));
		// The "[Behavior]" subheading is joined to its section, and "Normal intelligence" becomes
		// a NOT annotation of intellectual disability.
		assertTrue(exact, exact.contains(row("100500", title, id, "\t", "", "NOT", "OMIM-CS:NEURO_BEHAVIOR > NORMAL INTELLIGENCE")));
		assertTrue(TestIO.read(dir + "/new_fuzzy/OMIM-100500.tab").endsWith(
				row("100500", title, id, "\t", "", "", "OMIM-CS:NEURO_BEHAVIOR > PROGRESSIVE INTELLECTUAL DISABILITY")));
	}

	@Test
	public void everyFuzzyPluralMatchIsWrittenThoughItsSynonymIsSuggestedOnce() throws Exception {
		TestIO.write(dir + "/hp.obo", HpoFixture.OBO);
		TestIO.write(dir + "/phenotype_annotation_hpoteam.tab", HpoFixture.ANNOTATIONS);
		TestIO.write(dir + "/omim.txt", "*RECORD*\n*FIELD* NO\n100100\n*FIELD* TI\n#100100 FOO SYNDROME\n*FIELD* CS\n\n"
				+ "Neuro:\n   Mental retardations\n\nHead:\n   Mental retardations\n\n");
		TestIO.stdout(() -> SuggestAnnotationUpdates.main(new String[] { "-d", dir, "-o", dir }));
		// The same plural under two headings gives two fuzzy rows.
		assertEquals(2, TestIO.read(dir + "/annotationUpdates_fuzzy.txt").split("\n").length);
	}
}
