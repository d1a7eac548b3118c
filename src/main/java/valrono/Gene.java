package valrono;

import java.util.HashMap;
import java.util.HashSet;

import ontologizer.go.Term;

public class Gene {

	public static enum Organism {

		HUMAN,
		MOUSE,
		ZEBRAF,

	}

	private Organism fromOrganism;
	private String id;
	private String symbol;

	private HashMap<String, Organism> orthologs = new HashMap<String, Organism>();

	// Phenotypes affected by this gene
	private HashSet<Term> annotations = new HashSet<Term>();

	public Gene(String id, String symbol, Organism organism) {
		this.id = id;
		this.symbol = symbol;
		this.fromOrganism = organism;
	}

	public Organism getFromOrganism() {
		return fromOrganism;
	}

	public void addOrtholog(String orthologGeneId, Organism fromOrganism) {
		if (fromOrganism.equals(this.fromOrganism)) {
			System.err.println("Organism of ortholog must differ!");
			System.err.println(this.toString());
			System.err.println(orthologGeneId + " / " + fromOrganism);
			return;
		}

		orthologs.put(orthologGeneId, fromOrganism);
	}

	public String getId() {
		return id;
	}

	public String getSymbol() {
		return symbol;
	}

	public HashSet<String> getOrthologs() {
		HashSet<String> s = new HashSet<String>();
		s.addAll(orthologs.keySet());
		return s;
	}

	public HashSet<String> getOrthologsInOrganism(Organism organism) {
		HashSet<String> orthologsInOrganism = new HashSet<String>();

		for(String ortholog: orthologs.keySet()) {
			if(orthologs.get(ortholog).equals(organism)) {
				orthologsInOrganism.add(ortholog);
			}
		}

		return orthologsInOrganism;
	}

	@Override
	public int hashCode() {
		return id.hashCode() * fromOrganism.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Gene))
			return false;

		Gene otherObj = (Gene) obj;

		// Genes of differing organisms are never equal
		if (!otherObj.getFromOrganism().equals(this.fromOrganism))
			return false;

		return otherObj.getId().equals(this.id);
	}

	@Override
	public String toString() {
		return symbol + " (" + id + "/" + fromOrganism + ")";
	}

	/**
	 * Checks whether this gene is not from human and has at least one human ortholog.
	 */
	public boolean isFromModelOrganismAndHasHumanOrtholog() {
		if (!(fromOrganism.equals(Organism.HUMAN))) {
			for(String o : orthologs.keySet()) {
			if(orthologs.get(o).equals(Organism.HUMAN))
				return true;
			}
		}
		return false;
	}

	/**
	 * adds a phenotype annotation; the organism has to be the organism of this gene
	 * @param t
	 */
	public void addUberphenoAnnotation(Term t, Organism org) {
		if (org.equals(fromOrganism)) {
			annotations.add(t);
		} else
		{
			System.err.println("Organism has to be equal!!");
			return;
		}
	}

	/**
	 * returns whether this gene has a phenotypic annotation in the original organism.
	 */
	public boolean hasPhenotypeInOriginalOrganism() {
		if (annotations.size() > 0)
		  return true;
		else
		  return false;
	}

	public HashSet<Term> getAnnotations() {
		return this.annotations;
	}
}
