/*
 * Checks two parsers of score output. One groups real and random best scores from task log files
 * by the size of their term lists and prints them. The other bins random-query scores by number of
 * terms and score range and writes an R matrix script. Both read the face-ontology fixture from
 * fixed paths.
 */
package valrono.statistics;

import static org.junit.Assert.assertTrue;

import hpo.HPOutils;

import org.junit.After;
import org.junit.Test;

import testsupport.HpoFixture;
import testsupport.TestIO;
import valrono.statistics.distributionresults.ParseScoreDistribution;

public class ScoreParsersTest {

	@After
	public void cleanup() {
		TestIO.cleanup();
	}

	@Test
	public void parseResultsGroupsScoresByQuerySizeAndShowsTenRandomOnes() throws Exception {
		TestIO.write("/home/jdoe/workspace/omimizer/src/valrono/explorer/human-phenotype-onotology.obo", HpoFixture.FACE_OBO);
		String dir = "/home/jdoe/project/omimizer/scoreStatistics/";
		// Task 1 has a reduced list of two terms but a random list of one, followed by eleven
		// random scores.
		StringBuilder log = new StringBuilder("entry :FOO\n  reduced list: [MG:0000001, MG:0000002]\nrandom list: [MG:0000003]\n");
		for (int i = 0; i < 11; i++)
			log.append("best score random: " + i + "\n");
		TestIO.write(dir + "task1", log + "best score real: 2.5\n");
		TestIO.write(dir + "task2", "entry :BAR\nreduced list: [MG:0000004]\nbest score real: 1.5\n");
		// This file's 9.0 score must not appear in the printed groups.
		TestIO.write(dir + "notatask", "reduced list: [MG:0000004]\nbest score real: 9.0\n");
		String printed = TestIO.stdout(() -> ParseResults.main(new String[0]));
		// Random scores are grouped by random-list size and real scores by reduced-list size, and
		// only ten of the eleven random scores are shown.
		assertTrue(printed, printed.endsWith("num:1\nrandom:[0.0, 1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0]\nreal:[1.5]\n"
				+ "num:2\nrandom:[]\nreal:[2.5]\n"));
	}

	@Test
	public void parseScoreDistributionBinsScoresByNumberOfTerms() throws Exception {
		String dir = "/home/jdoe/workspace/omimizer/src/valrono/explorer/";
		TestIO.write(dir + "human-phenotype-onotology.obo", HpoFixture.FACE_OBO);
		TestIO.write(dir + "omim2phenontolgy", HpoFixture.FACE_ANNOTATIONS);
		// Query file 1 holds three results and file 3 one, while the other files are empty, which
		// gives 4 parsed results.
		TestIO.write("/home/jdoe/tmp/scoreDistRandomQuery1", "HP:0000271,HP:0000478|0.05\n[HP:0000234]|0.25\nHP:0000234 HP:0000478|0.12\n");
		TestIO.write("/home/jdoe/tmp/scoreDistRandomQuery3", "HP:0000271|0.31\n");
		for (int i : new int[] {2, 4, 5, 6, 7}) TestIO.write("/home/jdoe/tmp/scoreDistRandomQuery" + i, "");
		TestIO.track("/home/jdoe/tmp/scoreDistMatrix.R");
		HPOutils.setBioDataPath(null);
		String printed = TestIO.stdout(() -> ParseScoreDistribution.main(new String[0]));
		assertTrue(printed, printed.contains("parsed 4 results. \n\tmax score: 0.31\n\tmax number terms: 2\n"));
		// rows: 1 and 2 terms; columns: scores in [0,0.1), [0.1,0.2), [0.2,0.3), [0.3,0.4)
		String r = TestIO.read("/home/jdoe/tmp/scoreDistMatrix.R");
		// Row 1 (one term) gets 0.25 and 0.31 in bins 3 and 4, and row 2 (two terms) gets 0.05 and
		// 0.12 in bins 1 and 2.
		assertTrue(r, r.startsWith("dat<-matrix(c(0,0,1,1,1,1,0,0),nrow=2,byrow=T);\nxaxis<-c(1,2);\nyaxis<-c(0.0,0.1,0.2,0.3"));
	}
}
