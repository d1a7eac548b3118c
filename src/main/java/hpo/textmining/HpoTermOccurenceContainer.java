package hpo.textmining;

import java.util.HashSet;

public class HpoTermOccurenceContainer {

	private String text;
	
	public HpoTermOccurenceContainer(String text) {
		this.text = text;
	}
	
	private HashSet<HpoTermOccurrence> termOccurrences = new HashSet<>();

	public void addTermOccurrence(HpoTermOccurrence termOccurrence) {
		
	
		HashSet<HpoTermOccurrence> removeMe = new HashSet<>();
		for (HpoTermOccurrence occurrence : termOccurrences) {

			// an existing occurrence already covers the new one, so "termOccurrence" is discarded.
			if (occurrence.getStartInText()<= termOccurrence.getStartInText() && occurrence.getEndInText() >= termOccurrence.getEndInText()) {
				return;
			}
			
			// the new occurrence covers an existing one, so "occurrence" is discarded.
			if (termOccurrence.getStartInText()<= occurrence.getStartInText() && termOccurrence.getEndInText() >= occurrence.getEndInText()) {
				removeMe.add(occurrence);
			}
		}		
		// discard the covered occurrences from above
		if (removeMe.size()>0) {
			for (HpoTermOccurrence occurrenceToRemove : removeMe) {
				termOccurrences.remove(occurrenceToRemove);				
			}
		}
		termOccurrences.add(termOccurrence);		
	}
	
	public boolean foundHpoTerm() {
		if (termOccurrences.size() > 0) {
			return true;
		}
		return false;
	}
	
	public HashSet<HpoTermOccurrence> getAllOccurrences() {
		return termOccurrences;
	}

}
