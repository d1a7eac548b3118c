package valrono.updates.database.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * contains all the taggings in an array list
 *
 */
public class TaggingContainer
{
	private ArrayList<Tagging> allTaggings = new ArrayList<Tagging>();
	private String methodUsedForTaggings;

	/**
	 * @param methodName
	 */
	public TaggingContainer(String methodName)
	{
		this.methodUsedForTaggings = methodName;
	}

	/**
	 * add a single tagging to the tagging container
	 */
	public void addTagging(Tagging tag)
	{
		this.allTaggings.add(tag);
	}

	
	/**
	 * @return the methodUsedForTaggings
	 */
	public String getMethodUsedForTaggings()
	{
		return this.methodUsedForTaggings;
	}

	
	/**
	 * @return the allTaggings
	 */
	public ArrayList<Tagging> getAllTaggings()
	{
		return this.allTaggings;
	}
	
	/**
	 * get all taggings that have been made to the id of a pubmed entry (this is considered to be <PUBMEDID>_<SENTENCEID>
	 * 
	 * @param sentenceId
	 * @return the matching taggings
	 */
	public ArrayList<Tagging> getAllTaggingsForSentenceInPubmedEntry(String sentenceId)
	{
		ArrayList<Tagging> taggingsInSentence = new ArrayList<Tagging>();
		
		for(Tagging tagging : this.allTaggings)
		{
			if(tagging.getSentenceIdAsString().equals(sentenceId))
			{
				taggingsInSentence.add(tagging);
			}
		}
		return taggingsInSentence;
	}

	
	public ArrayList<Tagging> getAllTaggingsSorted()
	{
		Collections.sort(this.allTaggings);
		return this.allTaggings;
	}
}
