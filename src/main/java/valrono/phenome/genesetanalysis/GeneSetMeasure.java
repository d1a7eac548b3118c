package valrono.phenome.genesetanalysis;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

/**
 * For each measure there is a class extending this abstract class.
 */
public abstract class GeneSetMeasure {

	protected String name;
	protected ArrayList<Integer> allEntrezIds;
	
	private static final Random random;
	
	protected int numberAnalysedGenes = 0;
	
	static{
		random = new Random();
		random.setSeed(System.currentTimeMillis());
	}
	
	
	public abstract double getResultOfAnalyis(ArrayList<Integer> entrezIds)	;
	
	public String getName(){
		return this.name;
	}
	
	public int getNumberAnaysedGenes(){
		return this.numberAnalysedGenes;
	}
	
	
	/**
	 * Applies the measure to a random set of genes.
	 * @param number number of randomly drawn genes
	 * @return result of the measure for the random genes
	 */
	public double getRandomResult(int number){
		return this.getResultOfAnalyis(this.getRandomGenes(number));
	}
	
	
	/**
	 * Draws genes without replacement from all known entrez ids.
	 * @param numberOfGenes number of genes to draw
	 * @return list of the drawn entrez ids
	 */
	private ArrayList<Integer> getRandomGenes(int numberOfGenes){
		if(numberOfGenes>this.allEntrezIds.size()){
			throw new RuntimeException("Cannot extract " + numberOfGenes + " samples out of a list of size " + this.allEntrezIds.size() + "!");
		}
		
		ArrayList<Integer> subList = new ArrayList<Integer>();
		
		HashSet<Integer> drawnIndices = new HashSet<Integer>();
		
		while(drawnIndices.size() != numberOfGenes){
			int randomIndex = GeneSetMeasure.random.nextInt(this.allEntrezIds.size());
			if(drawnIndices.contains(randomIndex)){
				continue;
			}
			subList.add(this.allEntrezIds.get(randomIndex));
			drawnIndices.add(randomIndex);		
		}
		
		if(subList.size() != numberOfGenes){
			System.err.println("! (subList.size() ==numberOfGenes)");
			System.exit(1);
		}
		return subList;
	}
}
