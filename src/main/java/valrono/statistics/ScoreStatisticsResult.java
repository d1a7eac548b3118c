/*
 * Holds one score together with its entry name, its query terms and whether those terms were
 * chosen at random. The term list is stored as passed in, not copied, so its size when read
 * decides how ScoreStatistics groups the result.
 */
package valrono.statistics;

import java.util.ArrayList;

import ontologizer.go.Term;

/**
 * Encapsulates a single result.
 * 
 */
public class ScoreStatisticsResult {
	private String entryName;
	private ArrayList<Term> queryTerms;
	private boolean termsChosenRandom;
	private double score;
	
	public ScoreStatisticsResult(double score, String actualEntry,
			ArrayList<Term> actualQueryTerms, boolean randomResult) {
		this.score = score;
		this.entryName = actualEntry;
		this.queryTerms = actualQueryTerms;
		this.termsChosenRandom = randomResult;
	}

	public String getEntryName(){
		return entryName;
	}

	public ArrayList<Term> getQueryTerms() {
		return queryTerms;
	}

	public boolean isTermsChosenRandom() {
		return termsChosenRandom;
	}

	public double getScore() {
		return score;
	}
}
