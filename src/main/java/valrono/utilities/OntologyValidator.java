/*
 * Checks that three terms split the ontology into separate domains. Every term other than the root
 * and the three themselves must be reachable by a path from exactly one of them.
 */
package valrono.utilities;

import ontologizer.go.Ontology;
import ontologizer.go.Term;

public class OntologyValidator {

	public static void hasSeparatedDomains(Term term1, Term term2, Term term3, Ontology graph) {
		for(Term t : graph.getTermContainer()) {
			if(t != graph.getRootTerm() && !t.equals(term1) && !t.equals(term2) && !t.equals(term3)) {
				boolean[] vals = { graph.existsPath(term1.getID(), t.getID()),
						graph.existsPath(term2.getID(), t.getID()),
						graph.existsPath(term3.getID(), t.getID()) };
				int count = 0;
				for(boolean b : vals) {
					if(b)
						count++;
				}
				
				// Prints each term reached from none of the three (count 0) or from two or more.
				if(count > 1 || count < 1) {
					System.out.println("Problem with (count="+count+"): "+t);
				}
			}
		}
	}
	
	
}
