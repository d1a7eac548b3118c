package valrono;

import java.util.Comparator;
import java.util.HashMap;

import ontologizer.go.Term;

// Orders terms by descending score
class UberphenoUtilEquivalenceClusterClosure implements Comparator<Term> {
        final UberphenoUtil.EquivalenceCluster equivalenceCluster;
		private final HashMap term2score;

       	UberphenoUtilEquivalenceClusterClosure(UberphenoUtil.EquivalenceCluster cluster, HashMap term2score) {
       		this.equivalenceCluster = cluster;
       		this.term2score = term2score;
       	}

		@Override
       	public int compare(Term o1, Term o2) {
       		int s1 = (Integer) term2score.get(o1);
       		int s2 = (Integer) term2score.get(o2);

       	    return s2 - s1;
   	}
}
