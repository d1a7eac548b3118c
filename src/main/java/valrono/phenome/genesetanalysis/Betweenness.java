/*
 * Loads a betweenness value per network node from a comma-separated file keyed by a 1-based node
 * index, and maps each index to an Entrez id through the shortest-path object. A gene set is
 * scored by the mean value of its genes found in that table. The table's keys become allEntrezIds,
 * the pool the base class samples from in getRandomResult, so random and real sets are scored
 * against the same genes.
 */
package valrono.phenome.genesetanalysis;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import valrono.utilities.AllPairsShortestPath;

public class Betweenness extends GeneSetMeasure 
{
	
	private HashMap<Integer, Double> entrez2betweenness;

	
	/**
	 * Construct a Betweenness (Betweenness Centrality Calculation) based on a shortest path algorithm.
	 * @param betweennessFile
	 * @param apsp All pairs shortest path shortest path algorithm.
	 */
	public Betweenness(String betweennessFile, AllPairsShortestPath  apsp){
		this.name = "BetweennessCentrality";
		this.entrez2betweenness = new HashMap<Integer, Double>();
		String line = null; 
		try (BufferedReader in = new BufferedReader(new FileReader(betweennessFile))) {
			double betweenness;
			int entrez;
			String[] elems;
			int index;
			while((line = in.readLine()) != null){
				// Skips lines whose first field is empty, such as a header row that starts with a
				// comma.
				if(line.startsWith(",")){
					continue;
				}
				elems = line.split(",");
				// File indices start at 1 while index2entrez is keyed from 0: a line "5,0.12"
				// looks up index 4.
				index 	 = Integer.parseInt(elems[0])-1;
				entrez 	 = apsp.index2entrez.get(index);
				betweenness = Double.parseDouble(elems[1]);
				this.entrez2betweenness.put(entrez, betweenness);	
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Error when pasing " + this.name + "-file! (" + betweennessFile +")\n" + e.getLocalizedMessage());
		}
		this.allEntrezIds = new ArrayList<Integer>(this.entrez2betweenness.keySet());
	}
	
	
	/**
	 * Returns a instance of a Betweenness-Measure.
	 * @param e2betweenness Map
	 */
	public Betweenness(HashMap<Integer, Double> e2betweenness){
		this.entrez2betweenness = e2betweenness;
		this.allEntrezIds = new ArrayList<Integer>(e2betweenness.keySet());	
		this.name = "BetweennessCentrality";
	}

	@Override
	public double getResultOfAnalyis(ArrayList<Integer> entrezIds) {
		double sumBetweenness = 0d;
		int countBetweenness = 0;
	
		for(int entrezId : entrezIds){			
			if(this.entrez2betweenness.containsKey(entrezId)==false){
				continue;
			}
			
			sumBetweenness += this.entrez2betweenness.get(entrezId);	
			countBetweenness++;			
		}
		
		this.numberAnalysedGenes = countBetweenness;
		// With no known id the quotient is 0/0, which Java evaluates to NaN.
		return sumBetweenness/countBetweenness;
	}

}
