package hpo.similarity.concepts;

import java.util.HashMap;

import ontologizer.go.Ontology;
import ontologizer.go.Term;

/** 2 IC(MICA) / (IC(a) + IC(b)); terms without IC (the root) are 1 with themselves, else 0 */
public class LinSimilarity extends ConceptSimilarityMeasure {

	public LinSimilarity(Ontology ontology, HashMap<Term, Double> term2ic) {
		super(ontology, term2ic);
	}

	@Override
	public String getName() {
		return "Lin";
	}

	@Override
	protected double similarity(Term a, Term b, double sharedIc) {
		double icSum = ic(a) + ic(b);
		if (icSum == 0) {
			return a.equals(b) ? 1 : 0;
		}
		return 2 * sharedIc / icSum;
	}
}
