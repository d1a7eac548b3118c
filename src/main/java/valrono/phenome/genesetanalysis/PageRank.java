/*
 * Loads a PageRank value per network node from a comma-separated file keyed by a 1-based node
 * index, and maps each index to an Entrez id through the shortest-path object. A gene set is
 * scored by the mean value of its genes found in the table. The table's keys form allEntrezIds,
 * which the base class samples for random sets of equal size.
 */
package valrono.phenome.genesetanalysis;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import valrono.utilities.AllPairsShortestPath;

public class PageRank extends GeneSetMeasure 
{
	private HashMap<Integer, Double> entrez2pagerank;

	
	/**
	 * Constructs a PageRank-Measure.
	 * @param pageRankFile
	 * @param apsp All pairs shortest path shortest path algorithm.
	 */
	public PageRank(String pageRankFile, AllPairsShortestPath  apsp){
		this.name = "PageRank";
		this.entrez2pagerank = new HashMap<Integer, Double>();
		String line = null; 
		try (BufferedReader in = new BufferedReader(new FileReader(pageRankFile))) {
			double pageRank;
			int entrez;
			String[] elems;
			int index;
			while((line = in.readLine()) != null){
				// Skips lines with an empty first field, such as a header row.
				if(line.startsWith(",")){
					continue;
				}
				elems = line.split(",");
				// The file counts from 1 and index2entrez from 0, so "1,0.02" maps through index
				// 0.
				index 	 = Integer.parseInt(elems[0])-1;
				entrez 	 = apsp.index2entrez.get(index);
				pageRank = Double.parseDouble(elems[1]);
				this.entrez2pagerank.put(entrez, pageRank);	
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Error when pasing " + this.name + "-file! (" + pageRankFile +")\n" + e.getLocalizedMessage());
		}
		this.allEntrezIds = new ArrayList<Integer>(this.entrez2pagerank.keySet());
	}
	
	
	/**
	 * Returns a instance of a PageRank-Measure.
	 * @param e2PageRank Map
	 */
	public PageRank(HashMap<Integer, Double> e2PageRank){
		this.entrez2pagerank = e2PageRank;
		this.allEntrezIds = new ArrayList<Integer>(e2PageRank.keySet());	
		this.name = "PageRank";
	}

	@Override
	public double getResultOfAnalyis(ArrayList<Integer> entrezIds) {
		double sumPageRank = 0d;
		int countPageRank = 0;
	
		for(int entrezId : entrezIds){			
			if(this.entrez2pagerank.containsKey(entrezId)==false){
				continue;
			}
			
			sumPageRank += this.entrez2pagerank.get(entrezId);	
			countPageRank++;			
		}
		
		this.numberAnalysedGenes = countPageRank;
		// No matching id makes this 0/0, which is NaN.
		return sumPageRank/countPageRank;
	}

}
