/*
 * Scores a gene list by how often a pathway of one gene in the list is also a pathway of a later
 * gene in the list. The gene-to-pathway map is either passed in or parsed from a
 * semicolon-separated file, and both constructors fill the inherited allEntrezIds from the map
 * keys. getResultOfAnalyis also stores how many listed genes had pathways in the inherited
 * numberAnalysedGenes.
 */
package valrono.phenome.genesetanalysis;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Returns the fraction of pathways shared among the provided genes
 * @see GeneSetMeasure
 *
 */
public class PathwayCount extends GeneSetMeasure {
	
	//the gene to pathway map
	private HashMap<Integer,HashSet<String>> entrez2pathways;
	
	/**
	 * Constructor
	 * @param entrez2pathways Map of gene ids -> pathways
	 */
	public PathwayCount(HashMap<Integer,HashSet<String>> entrez2pathways){	
		this.entrez2pathways = entrez2pathways;
		// A new list built from the map keys, so genes added to the map later do not appear in it.
		allEntrezIds = new ArrayList<Integer>(entrez2pathways.keySet());
		name = "PathwayCount";
	}
	
	/**
	 * Constructor
	 * @param fileName Name of the file containing the mapping entrez -> pathways
	 */
	public PathwayCount(String fileName){
		name = "PathwayCount";
		entrez2pathways = new HashMap<Integer,HashSet<String>>();
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
		String line;
		while((line = in.readLine())!=null){
			if(line.startsWith("entrez")){
				// skip header line
				continue;
			}
			// A line with fewer than three fields, or a non-numeric first field, throws an
			// unchecked exception that ends construction.
			String[] split = line.split(";"); // [entrez];[geneSymbol];[pathwayID]	
			int entrez = Integer.parseInt(split[0]);
			String pathway = split[2];
			
			HashSet<String> pathwaysOfGene;
			// A repeated gene-pathway line adds nothing, because the pathways go into a set.
			if(entrez2pathways.containsKey(entrez)){
				pathwaysOfGene = entrez2pathways.get(entrez);
			} else{
				pathwaysOfGene = new HashSet<String>();
			}
			
			pathwaysOfGene.add(pathway);
			entrez2pathways.put(entrez, pathwaysOfGene);
		}
		
		} catch(IOException e){
			e.printStackTrace();
			// Wrapping the IOException lets the constructor be called without a checked exception.
			throw new  RuntimeException("Error when pasing "+name+
				"-file! ("+fileName+")\n"+e.getLocalizedMessage());
		}
		
		allEntrezIds = new ArrayList<Integer>(entrez2pathways.keySet());
	}
	
	@Override
	public double getResultOfAnalyis(ArrayList<Integer> entrezIds) {
		int geneCount = 0;
		int numberPossibleSharedPathways = 0;
		int numberSharedPathways = 0;
		
		// Each pair of mapped genes is counted once, using only the earlier gene's pathways. For
		// example, A={p1,p2} and B={p2} give [A,B] → 1/2 = 0.5, but [B,A] → 1/1 = 1.0.
		for (int i = 0; i < entrezIds.size(); i++) {
			int entrezId = entrezIds.get(i);
			
			if(entrez2pathways.containsKey(entrezId)){
				geneCount++;
				HashSet<String> pathways = entrez2pathways.get(entrezId);
				
				for(int j = i + 1; j < entrezIds.size(); j++) {
					int otherEntrez = entrezIds.get(j);
					
					if(entrez2pathways.containsKey(otherEntrez)){
						HashSet<String> otherPathways = entrez2pathways.get(otherEntrez);
						for (String pw : pathways){
							numberPossibleSharedPathways++; // every other pw could be shared
							
							if (otherPathways.contains(pw)){
								numberSharedPathways++;
							}
						}
					} 
				}
					
			}
		}
		
		this.numberAnalysedGenes = geneCount;
		
		// With fewer than two mapped genes, both counts stay 0 and 0.0/0 yields NaN, which
		// PerformRandomGeneCalculations skips.
		return (double)numberSharedPathways/numberPossibleSharedPathways;
	}
}
