/*
 * Parses "terms|score" lines into results and tracks the largest term count and the largest score
 * seen, so callers can size a grid without rescanning. The term-count and score-range filters each
 * scan the whole list and return a new list.
 */
package valrono.statistics.distributionresults;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ontologizer.go.Ontology;
import ontologizer.go.Term;

public class ScoreDistributionResultContainer {
	private ArrayList<ScoreDistributionResult> container;
	/**
	 * Updated only in addResult, and keeps its initial value until the first result is added.
	 */
	private int maxNumberTerms=Integer.MIN_VALUE;
	private double maxScore=Double.MIN_VALUE;
	/**
	 * Only the HP: prefix with seven digits matches; any other text in the terms field is ignored.
	 */
	private static final Pattern termID = Pattern.compile("(HP:\\d{7})");
	
	public ScoreDistributionResultContainer(){
		container  = new ArrayList<ScoreDistributionResult>();
	}

	public void addResult(String line, Ontology graph) {
		// Splits on a literal pipe: field 0 holds the terms and field 1 the score, so "A
		// HP:0000001 HP:0000002|1.5" gives two terms and a score of 1.5. A line without a pipe
		// throws ArrayIndexOutOfBoundsException, and a non-numeric score throws
		// NumberFormatException.
		String [] elems = line.split("\\|");
		double score = Double.parseDouble(elems[1]);
		String terms = elems[0];
	
		ArrayList<Term> termsFromLine = getTermsFromLine (terms, graph);
		
		ScoreDistributionResult result = new ScoreDistributionResult (termsFromLine, score);
		container.add(result);
		
		if(termsFromLine.size() > maxNumberTerms){
			maxNumberTerms = termsFromLine.size();
		}
		if(score > maxScore){
			maxScore = score;
		}
	}

	private ArrayList<Term> getTermsFromLine(String line, Ontology graph) {
		ArrayList<Term> ret = new ArrayList<Term>();
		Matcher matcher = termID.matcher(line);
		while (matcher.find()) {
			ret.add(graph.getTerm(matcher.group()));
		}
		return ret;
	}

	/**
	 * Returns the internal list itself, so any change a caller makes alters the stored results.
	 */
	public ArrayList<ScoreDistributionResult> getResults() {
		return container;
	}
	
	/**
	 * Returns results where the query contains only numQueryTerms many.
	 */
	public ArrayList<ScoreDistributionResult> getResults(int numQueryTerms) {
		ArrayList<ScoreDistributionResult> subsetResults = new ArrayList<ScoreDistributionResult>();
		for(ScoreDistributionResult result:container){
			// An exact size match, so results with more or fewer terms are excluded.
			if(result.getTerms().size() == numQueryTerms)
				subsetResults.add(result);
		}
		return subsetResults;
	}
	
	/**Returns results where the queries use numQueryTerms many terms and the score
	 * of the query is smaller than maxScore but at least as large as minScore
	 * (minScore <= score < maxScore).
	 */
	public ArrayList<ScoreDistributionResult> getResults (int numQueryTerms, double minScore, double maxScore){
		ArrayList<ScoreDistributionResult> subsetResults = new ArrayList<ScoreDistributionResult>();
		for(ScoreDistributionResult result:container){
			if(result.getTerms().size() == numQueryTerms && 
					result.getScore() >= minScore && result.getScore() < maxScore){
				subsetResults.add(result);
			}
		}
		return subsetResults;
	}

	public int getMaxNumberTerms() {
		return maxNumberTerms;
	}
	
	public double getMaxScore(){
		return maxScore;
	}

}
