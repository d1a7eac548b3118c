/*
 * Summarises how a set of genes sits in an interaction network. For every gene found in the
 * all-pairs shortest path index, it gathers the clustering coefficient, in-degree, pairwise path
 * lengths and a closeness value, then stores their means and the maximum degree. Both constructors
 * end in computeCharacteristics, so results are fixed at construction and the getters only read
 * them. When precomputed maps are given they replace the graph computations; when they are null,
 * the graph and apsp are queried instead.
 */
package valrono.phenome;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import valrono.utilities.AllPairsShortestPath;
import valrono.utilities.GeneNode;

import sonumina.math.graph.DirectedGraph;

public class NodeSetAnalysisResult {

	private ArrayList<Integer> /* entrez */ genes;
	private DirectedGraph<GeneNode> graph;
	private AllPairsShortestPath apsp;

	private double meanClusteringCoefficient;
	private double meanDegree;
	private double meanPathLength;
	private double meanClosenessCentrality;
	private int maxDegree;

	private ArrayList<Double> clusteringCoeffs;
	private ArrayList<Integer> degrees;
	private ArrayList<Integer> pathLengths;
	private ArrayList<Double> closenesses;

	private int numAnalysed;
	private HashMap<Integer,Double> entrez2closeness;
	private HashMap<Integer,Double> entrez2clustering;
	private HashMap<Integer,Integer> entrez2degree;

	/**
	 * Static, so switching it on prints per-gene progress and the growing lists for every
	 * instance.
	 */
	public static boolean verbose = false;

	/* use this if closeness, clustering and degree are already precomputed */
	public NodeSetAnalysisResult(
			HashSet<Integer> genes, 
			DirectedGraph<GeneNode> graph, 
			AllPairsShortestPath apsp,
			HashMap<Integer,Double> 		entrez2closeness,
			HashMap<Integer,Double> 		entrez2clustering,
			HashMap<Integer,Integer>		entrez2degree) {

		// The set is copied into a list so that genes have fixed indices for the pairwise loop.
		this.genes = new ArrayList<Integer>(genes);
		this.graph = graph;
		this.apsp = apsp;

		// Each map must hold an entry for every gene present in apsp. A missing entry returns
		// null, which throws NullPointerException when unboxed.
		this.entrez2closeness = entrez2closeness;
		this.entrez2clustering = entrez2clustering;
		this.entrez2degree = entrez2degree;

		computeCharacteristics();
	}

	/* use this to compute all measures from the graph */
	public NodeSetAnalysisResult(HashSet<Integer> genes, DirectedGraph<GeneNode> graph, AllPairsShortestPath apsp) {
		this.genes = new ArrayList<Integer>(genes);
		this.graph = graph;
		this.apsp = apsp;
		computeCharacteristics();
	}

	private void computeCharacteristics() {

		this.clusteringCoeffs 	= new ArrayList<Double>();
		this.degrees 			= new ArrayList<Integer>();
		this.pathLengths 		= new ArrayList<Integer>();
		this.closenesses 		= new ArrayList<Double>();
		// Starts at MIN_VALUE so the first degree always replaces it. If no gene is in the
		// network, it stays MIN_VALUE.
		this.maxDegree 			= Integer.MIN_VALUE;
		this.numAnalysed 		= 0;

		for (int i = 0; i < genes.size(); i++) {
			int entrez = genes.get(i);

			if (verbose) System.out.println("i/entrez: " + i+"/"+ entrez);

			// Genes absent from the index are skipped entirely and count toward neither
			// numAnalysed nor any mean.
			if (!apsp.entrez2index.containsKey(entrez))
				continue; // not in network, ignore
			numAnalysed++;

			GeneNode node = apsp.id2Gene.get(entrez);

			// get clustering coefficient
			double cc;
			if (entrez2clustering != null) // use cc directly from input
				cc = entrez2clustering.get(entrez);
			else 					// compute cc from graph
				cc = graph.getClusteringCoefficient(node);
			// Only non-negative coefficients enter the mean, so this list can be shorter than the
			// degree list.
			if (cc >= 0.0) clusteringCoeffs.add(cc);

			// get degree
			int degree;
			if (entrez2degree != null) // use degree directly from input
				degree = entrez2degree.get(entrez);
			else 			  // compute degree from graph
				degree = graph.getNumberOfInEdges(node);

			degrees.add(degree);
			if (degree > maxDegree) maxDegree = degree;		

			// Starting j at i + 1 visits each unordered pair once. Distances outside 1 to 1000 are
			// dropped, so self-distances and values above 1000 never enter the mean path length.
			for (int j = i + 1; j < genes.size(); j++) {
				int entrez2 = genes.get(j);

				if (apsp.entrez2index.containsKey(entrez2)) {

					GeneNode node2 = apsp.id2Gene.get(entrez2);
					int distance   = apsp.getDistance(node.entrezId, node2.entrezId);

					if (distance <= 1000 && distance >= 1)
						pathLengths.add(distance);
				}
			}

			double closenessCentralityNode;
			if (entrez2closeness != null)
				closenessCentralityNode = entrez2closeness.get(entrez);
			else 
				closenessCentralityNode = getClosenessCentrality(node);

			closenesses.add(closenessCentralityNode);

			if (verbose) {
				System.out.println("clust " + clusteringCoeffs);
				System.out.println("degrees " + degrees);
				System.out.println("pathLengths " + pathLengths);
				System.out.println("closenesses " + closenesses);
			}
		}

		// An empty list makes avg return 0/0 = NaN. The checks below report this on stderr, but
		// the value is still stored.
		this.meanClusteringCoefficient 	= avg(clusteringCoeffs);
		this.meanDegree 				= avg(degrees);		
		this.meanPathLength				= avg(pathLengths);
		this.meanClosenessCentrality	= avg(closenesses);

		if (Double.isInfinite(this.meanClusteringCoefficient) || Double.isNaN(this.meanClusteringCoefficient))
			System.err.println("meanClusteringCoefficient was : "+this.meanClusteringCoefficient);
		if (Double.isInfinite(this.meanDegree) || Double.isNaN(this.meanDegree))
		 	System.err.println("meanDegree was : " + this.meanDegree);
		
		if (Double.isInfinite(this.meanPathLength) || Double.isNaN(this.meanPathLength))
			System.err.println("meanPathLength was : " + this.meanPathLength);
		if (Double.isInfinite(this.meanClosenessCentrality) || Double.isNaN(this.meanClosenessCentrality))
			System.err.println("meanClosenessCentrality was : " + this.meanClosenessCentrality);
	}

	/**
	 * Accepts a raw list of Double or Integer values; any other element type throws
	 * RuntimeException. Example: degrees [2, 3, 4] give 9 / 3 = 3.0.
	 */
	private double avg(ArrayList al) {
		double sum = 0.0;
		int l = al.size();
		for (int i = 0; i < l; i++) {
			Object o = al.get(i);
			if (o instanceof Double)
				sum += ((Double)o);
			else if (o instanceof Integer)
				sum += ((Integer)o);
			else throw new RuntimeException("Could not build avg...");
		}
		return sum / l;
	}

	/**
	 * Returns the mean shortest-path distance from node to every indexed gene, counting only
	 * distances strictly between 0 and 1000. If no such gene exists, the result is 0/0 = NaN.
	 * Larger values mean the node lies farther from the rest.
	 */
	public double getClosenessCentrality(GeneNode node) {

		double closenessCentralityNode = 0.0;
		int count=0;

		for (int entrezID : apsp.entrez2index.keySet()) {

			int distance = apsp.getDistance(node.entrezId, entrezID);
			if (distance < 1000 && distance > 0) {
				closenessCentralityNode += distance;
				count++;
			}
		}
		return closenessCentralityNode / count;
	}


	public double getMeanClusteringCoefficient() {
		return meanClusteringCoefficient;
	}

	public double getMeanDegree() {
		return meanDegree;
	}

	public double getMeanPathLength() {
		return meanPathLength;
	}

	public double getMeanClosenessCentrality() {
		return meanClosenessCentrality;
	}

	public int getMaxDegree() {
		return maxDegree;
	}

	public int getNumAnalysed() {
		return numAnalysed;
	}

	public String toString() {
		return "maxDeg:"+maxDegree+"/meanDeg:"+meanDegree+"/meanPL:"+meanPathLength+"/meanCC:"+meanClusteringCoefficient+"/meanClCe:"+meanClosenessCentrality;
	}
}
