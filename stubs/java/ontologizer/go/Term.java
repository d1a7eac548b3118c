package ontologizer.go;

import java.util.ArrayList;

/**
 * A small stand-in for ontologizer.go.Term, written from this project's callers:
 * the tags of one [Term] stanza. Terms are equal when their ids are equal.
 */
public class Term {
	final TermID id;
	String name;
	String definition;
	boolean obsolete;
	final ArrayList<TermID> parents = new ArrayList<TermID>();
	final ArrayList<TermID> alternatives = new ArrayList<TermID>();
	final ArrayList<TermID> equivalents = new ArrayList<TermID>();
	final ArrayList<String> synonyms = new ArrayList<String>();
	final ArrayList<String> xrefs = new ArrayList<String>();

	Term(String id, String name) {
		this.id = new TermID(id);
		this.name = name;
	}

	public TermID getID() {
		return id;
	}

	public String getIDAsString() {
		return id.toString();
	}

	public String getName() {
		return name;
	}

	/** the synonym texts, an empty array when there are none */
	public String[] getSynonyms() {
		return synonyms.toArray(new String[0]);
	}

	/** alt_ids plus the ids of terms merged into this one; never null */
	public ArrayList<TermID> getAlternatives() {
		return alternatives;
	}

	/** the equivalent_to ids */
	public TermID[] getEquivalents() {
		return equivalents.toArray(new TermID[0]);
	}

	/** one entry per is_a line */
	public TermID[] getParents() {
		return parents.toArray(new TermID[0]);
	}

	public String[] getXrefs() {
		return xrefs.toArray(new String[0]);
	}

	/** the def text, null when there is none */
	public String getDefinition() {
		return definition;
	}

	public boolean isObsolete() {
		return obsolete;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Term && ((Term) obj).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return name + " (" + id + ")";
	}
}
