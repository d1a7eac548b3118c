package valrono.phenome.genesetanalysis;

import java.util.ArrayList;

import valrono.utilities.AllPairsShortestPath;

/**
 * Calculates the average number of direct interaction edges between all
 * pair of disease genes. Direct interaction means here a path length of 1.
 */
public class NumberDirectInteractions extends GeneSetMeasure 
{

	private AllPairsShortestPath apsp;
	
	
	/**
	 * Constructs a NumberDirectInteractions-Measure.
	 * @param apsp All pairs shortest path shortest path algorithm.
	 */
	public NumberDirectInteractions(AllPairsShortestPath  apsp) {
		this.apsp = apsp;
		this.allEntrezIds = new ArrayList<Integer>(apsp.entrez2index.keySet());
		this.name = "NumberDirectInteractions";
	}
	

	@Override
	public double getResultOfAnalyis(ArrayList<Integer> entrezIds) {
		int numberPossibleDirectInteractions = 0;
		int numberSeenDirectInteractions = 0;
		int entrez1;
		int entrez2;
		int distance;
		int numFoundGenes = 0;
		for(int i=0;i<entrezIds.size();i++){
			entrez1 = entrezIds.get(i);
			if(this.apsp.entrez2index.containsKey(entrez1)==false){
				continue;
			}
			numFoundGenes++;
			for(int j=i+1;j<entrezIds.size();j++){
				entrez2 = entrezIds.get(j);
				if(this.apsp.entrez2index.containsKey(entrez2)==false){
					continue;
				}
				distance = this.apsp.getDistance(entrez1, entrez2);
				numberPossibleDirectInteractions++;
				if(distance==1){
					numberSeenDirectInteractions++;
				}
			}
		}
		this.numberAnalysedGenes = numFoundGenes;
		return ((double)numberSeenDirectInteractions)/numberPossibleDirectInteractions;
	}
}
