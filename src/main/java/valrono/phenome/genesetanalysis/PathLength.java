/*
 * Scores a gene set by the mean shortest-path distance over pairs of its genes known to the
 * shortest-path object, and uses every known Entrez id as the pool for random sets.
 */
package valrono.phenome.genesetanalysis;

import java.util.ArrayList;

import valrono.utilities.AllPairsShortestPath;

public class PathLength extends GeneSetMeasure 
{
	private AllPairsShortestPath apsp;
	
	/**
	 * Constructs a PathLength-Measure.
	 * @param apsp All pairs shortest path shortest path algorithm.
	 */
	public PathLength(AllPairsShortestPath  apsp) {
		
		this.apsp = apsp;
		this.allEntrezIds = new ArrayList<Integer>(apsp.entrez2index.keySet());
		this.name = "PathLength";
	}

	@Override
	public double getResultOfAnalyis(ArrayList<Integer> entrezIds) {
		double sumPathLengths = 0d;
		int countPathLengths = 0;
		int entrez1;
		int entrez2;
		int distance;
		int countAnalysedGenes =0;
		for(int i=0;i<entrezIds.size();i++){
			entrez1 = entrezIds.get(i);
			if(this.apsp.entrez2index.containsKey(entrez1)==false){
				continue;
			}
			// A known gene counts here even if all its pairs are later skipped.
			countAnalysedGenes++;
			for(int j=i+1;j<entrezIds.size();j++){
				entrez2 = entrezIds.get(j);

				if(this.apsp.entrez2index.containsKey(entrez2)==false){
					continue;
				}
				
				distance = this.apsp.getDistance(entrez1, entrez2);
				// Example: distances 2, 0 and 3 average to (2+3)/2 = 2.5, since only values from 1
				// to 1000 are kept.
				if(distance > 1000 || distance < 1){//distance==-1, remove loops with distance == 0
					continue;
				}
				
				sumPathLengths +=distance;
				countPathLengths++;
			}
		}
		this.numberAnalysedGenes =countAnalysedGenes;
		return sumPathLengths/countPathLengths;
	}
}
