/*
 * Holds one keyword match found in text: its term, the window of text around it, and its start and
 * end offsets, which the container compares to drop matches nested inside others.
 */
package hpo.textmining;

import ontologizer.go.Term;

public class HpoTermOccurrence {

	private String keyword;
	private Term term;
	private String surrounding;
	/**
	 * Exclusive end offset: "fever" found at index 10 gives start 10 and end 15.
	 */
	private int endInText;
	private int startInText;
	
	public HpoTermOccurrence(String keyword, Term term,
			String report, int startInText, int endInText) {
		this.keyword = keyword;
		this.term = term;
		this.surrounding = report;
		this.startInText = startInText;
		this.endInText = endInText;
	}

	public String getKeyword() {
		return keyword;
	}

	public Term getTerm() {
		return term;
	}

	public String getSurrounding() {
		return surrounding;
	}

	public int getStartInText() {
		return startInText;
	}

	public int getEndInText() {
		return endInText;
	}
	
	
	
}
