package valrono.annotator;

import static org.junit.Assert.assertEquals;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

import testsupport.TestIO;
import testsupport.UberphenoFixture;

public class AlignmentProgramsTest {

	@After
	public void cleanup() {
		TestIO.cleanup();
		// both programs switch the root logger off
		Logger.getLogger("").setLevel(Level.INFO);
	}

	/** a scoring matrix in the aligner's format over capital letters and '*', as a BLOSUM file has: 5 for the same letter, -3 otherwise */
	private static String matrix() {
		String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ*", s = "# letters\n ";
		for (char b : letters.toCharArray())
			s += " " + b;
		for (char a : letters.toCharArray()) {
			s += "\n" + a;
			for (char b : letters.toCharArray())
				s += a == b ? " 5" : " -3";
		}
		return s + "\n";
	}

	@Test
	public void similarUnmappedPhrasesOfACategoryArePairedBothWays() throws Exception {
		TestIO.write("/home/msmith/project/omimizer/BLOSUM65_extended", matrix());
		TestIO.write("/home/msmith/workspace/omimontology/MIM.parsed", "***EYES***\n* 100100 \"Cataract of the lens\"\n"
				+ "* 100200 \"cataracts of the lenses\"\n* 100300 \"Myopia\"\n***NEUROLOGIC***\n* 1 \"Seizures with fever\"\n* 2 \"seizures with fever\"\n");
		String out = "/home/msmith/project/omimizer/unannotated2similarUnannotated";
		TestIO.track(out);
		GetUnannotatedSimilarities.main(new String[0]);
		assertEquals("EYES|CATARACT OF THE LENS|EYES|CATARACTS OF THE LENSES|83.0\nEYES|CATARACTS OF THE LENSES|EYES|CATARACT OF THE LENS|83.0\n",
				TestIO.read(out));
	}

	@Test
	public void unmappedPhrasesAreAlignedWithTermNamesAndSynonyms() throws Exception {
		String base = "/home/jdoe/projects/omimontology/";
		TestIO.write(base + "BLOSUM65_extended", matrix());
		TestIO.write(base + "human-phenotype-onotology.obo", UberphenoFixture.HP_OBO);
		// HEAD is one of the skipped categories
		TestIO.write(base + "MIM.parsed", "***EYES***\n* 100100 \"Cataract of the lens\"\n* 100300 \"Myopia\"\n***HEAD***\n* 1 \"Abnormality of the head\"\n");
		TestIO.track(base + "unannotated2phenontology");
		GetUnannotated2ValronoAlignment.main(new String[0]);
		// "CATARACT OF THE LENS" against "CataractOpacity of the lens"
		assertEquals("EYES|CATARACT OF THE LENS|Cataract (HP:0000518)|76.0\n", TestIO.read(base + "unannotated2phenontology"));
	}
}
