package valrono.annotator;

import java.util.HashMap;
import java.util.HashSet;

import ontologizer.go.Term;

public class UnmappedEntry {
	private String level0;
	private String entry;
	private HashMap<UnmappedEntry, Double> similarEntries2Score = new HashMap<UnmappedEntry, Double>();
	private HashMap<Double, HashSet<UnmappedEntry>> score2unmappedEntry = new HashMap<Double, HashSet<UnmappedEntry>>();
	private HashMap<Term, Double> similarPhenon2Score = new HashMap<Term, Double>();
	private HashMap<Double, HashSet<Term>> phenoScore2terms = new HashMap<Double, HashSet<Term>>();


	/**
	 * constructor that fills the unmappedentry object with the level0 that is used for separation of the unmappedentries and the given entry
	 * @param actualKeyword
	 * @param line
	 */
	public UnmappedEntry(String actualKeyword, String line) {
		this.level0 = actualKeyword;
		this.entry = line;
	}

	/**
	 * get the level 0 (the [stuff] in ***[stuff]*** level heading)
	 */
	public String getLevel0() {
		return level0;
	}

	public String getEntry() {
		return entry;
	}

	@Override
	public String toString() {
		return this.level0 + " - " + entry;
	}

	/**
	 * records a similar entry together with its alignment score
	 * @param entry2
	 * @param score
	 */
	public void addSimilarEntry(UnmappedEntry entry2, double score) {
		similarEntries2Score.put(entry2,score);
		HashSet<UnmappedEntry> entriesWithScore = new HashSet<>();
		if (score2unmappedEntry.containsKey(score)) {
			entriesWithScore = score2unmappedEntry.get(score);
		}
		entriesWithScore.add(entry2);
		score2unmappedEntry.put(score,entriesWithScore);
	}

	/**
	 * map of similar entries to score
	 */
	public HashMap<UnmappedEntry, Double> getSimilarEntries2Score() {
		return similarEntries2Score;
	}

	/**
	 * map of score to unmappedEntries
	 */
	public HashMap<Double, HashSet<UnmappedEntry>> getScore2SimilarEntries() {
		return score2unmappedEntry;
	}

	/**
	 * return the score for a similar entry
	 * @param similarEntry
	 */
	public double getScoreOfSimilarEntry(UnmappedEntry similarEntry) {
		return similarEntries2Score.get(similarEntry);
	}

	/**
	 * records a similar ontology term together with its alignment score
	 * @param term
	 * @param score
	 */
	public void addSimilarValronoTerm(Term term, double score) {
		similarPhenon2Score.put(term,score);
		HashSet<Term> termsWithScore = new HashSet<>();
		if (phenoScore2terms.containsKey(score)) {
			termsWithScore = phenoScore2terms.get(score);
		}
		termsWithScore.add(term);
		phenoScore2terms.put(score,termsWithScore);
	}

	public HashMap<Double, HashSet<UnmappedEntry>> getScore2unmappedEntry() {
		return score2unmappedEntry;
	}

	/**
	 * @return the similarPhenon2Score
	 */
	public HashMap<Term, Double> getSimilarPhenon2Score() {
		return similarPhenon2Score;
	}

	/**
	 * @return the phenoScore2terms
	 */
	public HashMap<Double, HashSet<Term>> getPhenoScore2terms() {
		return phenoScore2terms;
	}

}
