/*
 * Pairs one score with the ontology terms of the query that produced it; the term list is stored
 * as given.
 */
package valrono.statistics.distributionresults;

import java.util.ArrayList;

import ontologizer.go.Term;

public class ScoreDistributionResult {

	private double score;
	private ArrayList<Term> terms;

	public ScoreDistributionResult(ArrayList<Term> termsFromLine, double score) {
		this.score = score;
		this.terms = termsFromLine;
	}

	public double getScore() {
		return score;
	}


	public ArrayList<Term> getTerms() {
		return terms;
	}

}
