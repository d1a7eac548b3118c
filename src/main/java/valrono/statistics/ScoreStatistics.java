/*
 * Keeps every parsed score in insertion order and answers two queries over them: which query sizes
 * occur, and which scores belong to one size and one kind, random or real. The query size is
 * always the size of the stored term list, read at query time.
 */
package valrono.statistics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import ontologizer.go.Term;

/**
 * Holds a list of ScoreStatisticsResult objects.
 *  
 */
public class ScoreStatistics {
	/**
	 * Unsorted; duplicate results are kept.
	 */
	ArrayList<ScoreStatisticsResult> container = new ArrayList<ScoreStatisticsResult>();
	
	public void addResult(double score, String actualEntry,
			ArrayList<Term> actualQueryTerms, boolean randomResult) {
		container.add(new ScoreStatisticsResult(score, actualEntry, actualQueryTerms, randomResult));
	}

	/**
	 * Returns the different values of terms used in a query, sorted ascending.
	 */
	public ArrayList<Integer> getNumberOfTermsValues() {
		// The set drops repeated sizes, so sizes 3, 1 and 3 give [1, 3] after sorting.
		HashSet<Integer> values = new HashSet<Integer>();
		for(ScoreStatisticsResult result:container){
			values.add(result.getQueryTerms().size());
		}
		ArrayList<Integer> valuesSort = new ArrayList<Integer>();
		valuesSort.addAll(values);
		Collections.sort(valuesSort);
		return valuesSort;						
	}

	/**
	 * Linear scan that returns matching scores in insertion order, or an empty list when none
	 * match.
	 */
	public ArrayList<Double> getScores(int numQueryTerms, boolean random) {
		ArrayList<Double> scores = new ArrayList<Double>();
		for(ScoreStatisticsResult result:container){
			if(result.getQueryTerms().size() == numQueryTerms && result.isTermsChosenRandom() == random){
				scores.add(result.getScore());
			}
		}
		return scores;
	}

}
