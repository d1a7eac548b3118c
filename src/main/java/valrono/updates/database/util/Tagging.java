/*
 * Holds one ontology term found in a sentence of a PubMed abstract: the abstract's id, the
 * sentence index, start and end positions, the term and a negation flag string. Values are set
 * only by the constructor, and the natural order (pubmed id, then sentence index, then start
 * position) is what TaggingContainer sorts by.
 */
package valrono.updates.database.util;

import ontologizer.go.Term;

public class Tagging implements Comparable<Tagging>
{
	private int pubmedId;
	private int sentenceIndex;
	private String sentenceIdString;
	private int startPosition;
	private int endPosition;
	private Term taggedTerm;
	private String isNotFlag;
	
	/**
	 * constructs a tagging
	 * 
	 * @param pubmedId
	 * @param sentenceIndex
	 * @param startPosition
	 * @param endPosition
	 * @param taggedTerm
	 * @param isNotFlag
	 */
	public Tagging(int pubmedId, int sentenceIndex, int startPosition, int endPosition, Term taggedTerm, String isNotFlag)
	{
		this.pubmedId = pubmedId;
		this.sentenceIndex = sentenceIndex;
		// Built once here so that filtering by sentence compares stored strings; for example,
		// pubmed id 123 and sentence 4 give "123_4".
		this.sentenceIdString = Integer.toString(pubmedId) + "_" + Integer.toString(sentenceIndex);
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.taggedTerm = taggedTerm;
		this.isNotFlag = isNotFlag;
	}
	
	
	/**
	 * @return the pubmedId
	 */
	public int getPubmedId() {
		return this.pubmedId;
	}


	/**
	 * @return the sentenceIndex
	 */
	public int getSentenceIndex() {
		return sentenceIndex;
	}


	/**
	 * sentenceId-String is the concatenated String: PMID_NUMBER
	 * 
	 * @return the sentenceIdString
	 */
	public String getSentenceIdAsString() {
		return this.sentenceIdString;
	}
	
	/**
	 * @return the startPosition
	 */
	public int getStartPosition() {
		return startPosition;
	}


	/**
	 * @return the endPosition
	 */
	public int getEndPosition() {
		return endPosition;
	}


	/**
	 * @return the taggedTerm
	 */
	public Term getTaggedTerm() {
		return taggedTerm;
	}


	@Override
	public String toString()
	{
		// Leaves out the pubmed id and the flag, so taggings from different abstracts can print
		// alike.
		return this.sentenceIndex + " " + this.startPosition + " " + this.endPosition + " " + this.taggedTerm;
	}


	/**
	 * @return the isNotFlag
	 */
	public String getIsNotFlag() {
		return isNotFlag;
	}


	/**
	 * End position, term and flag are ignored, so two taggings with the same start compare as 0
	 * even when their terms differ.
	 */
	@Override
	public int compareTo(Tagging o)
	{
		if(o.getPubmedId() < this.pubmedId)
		{
			return 1;
		}
		else if(o.getPubmedId() > this.pubmedId)
		{
			return -1;
		}
		else
		{
			if(o.getSentenceIndex() < this.sentenceIndex)
			{
				return 1;
			}
			else if(o.getSentenceIndex() > this.sentenceIndex)
			{
				return -1;
			}
			else
			{
				if(o.getStartPosition() < this.startPosition)
				{
					return 1;
				}
				else if(o.getStartPosition() > this.startPosition)
				{
					return -1;
				}
				else
				{
					return 0;
				}
			}
		}
	}

}
