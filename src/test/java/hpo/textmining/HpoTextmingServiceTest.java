/*
 * Writes the shared fixture ontology to a temporary file, mines a sentence with it and compares
 * the sorted occurrences. Each occurrence carries start and end offsets (end exclusive, 12 + 18 =
 * 30), the term id, the matched name or synonym, and up to 20 characters of text on each side, cut
 * at the start of the text.
 */
package hpo.textmining;

import static org.junit.Assert.assertEquals;

import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;

import testsupport.HpoFixture;
import testsupport.TestIO;

public class HpoTextmingServiceTest {

	@After
	public void cleanup() {
		TestIO.cleanup();
	}

	@Test
	public void minesLongestMatchesOfNamesAndSynonymsWithPositions() throws Exception {
		String obo = System.getProperty("java.io.tmpdir") + "/textmining_test/hp.obo";
		TestIO.write(obo, HpoFixture.OBO);
		HpoTextmingService service = new HpoTextmingService(obo);
		// "seizures" inside "epileptic seizures" is dropped; a match near "without" is ignored
		HpoTermOccurenceContainer found = service.mineHpoTermsFromText(
				"the boy had epileptic seizures and mental retardation. a sister, in good health, was without microcephaly.");
		// A TreeSet puts the occurrences in string order, so the comparison does not depend on the
		// container's order.
		TreeSet<String> occurrences = new TreeSet<String>();
		for (HpoTermOccurrence o : found.getAllOccurrences())
			occurrences.add(o.getStartInText() + "-" + o.getEndInText() + " " + o.getTerm().getIDAsString() + " " + o.getKeyword()
					+ " [" + o.getSurrounding() + "]");
		assertEquals("[12-30 HP:0001250 epileptic seizures [the boy had epileptic seizures and mental retardat], "
				+ "35-53 HP:0001249 mental retardation [leptic seizures and mental retardation. a sister, in good ]]", occurrences.toString());
	}
}
