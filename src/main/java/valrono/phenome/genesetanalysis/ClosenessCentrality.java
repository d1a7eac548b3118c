/*
 * Loads a closeness value per Entrez id from a tab-separated file of "entrez<TAB>value" lines, and
 * scores a gene set by the mean closeness of its genes found in that table. Ids absent from the
 * table are ignored. The table's keys become allEntrezIds, the pool the base class draws random
 * sets from.
 */
package valrono.phenome.genesetanalysis;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ClosenessCentrality extends GeneSetMeasure 
{
	private HashMap<Integer, Double> entrez2closeness;

	
	/**
	 * Constructs a Closeness-Centrality-Measure.
	 * @param closenessCentralityFile
	 */
	public ClosenessCentrality(String closenessCentralityFile){
		this.name = "ClosenessCentrality";
		this.entrez2closeness = new HashMap<Integer, Double>();
		try (BufferedReader in = new BufferedReader(new FileReader(closenessCentralityFile))) {
			String line;
			double closeness;
			int entrez;
			String[] elems;
			while((line = in.readLine()) != null){
				elems 	= line.split("\t");
				entrez 	= Integer.parseInt(elems[0]);
				closeness = Double.parseDouble(elems[1]);
				// A repeated Entrez id keeps the value from its last line.
				this.entrez2closeness.put(entrez, closeness);	
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Error when pasing " + this.name + "-file! (" + closenessCentralityFile +")\n" + e.getLocalizedMessage());
		}
		this.allEntrezIds = new ArrayList<Integer>(this.entrez2closeness.keySet());
	}
	
	/**
	 * Returns a instance of a Closeness-Measure.
	 * @param e2closeness Map
	 */
	public ClosenessCentrality(HashMap<Integer, Double> e2closeness){
		// Keeps the caller's map itself, so later edits show in lookups, but allEntrezIds is a
		// copy of the keys taken now.
		this.entrez2closeness = e2closeness;
		this.allEntrezIds = new ArrayList<Integer>(e2closeness.keySet());	
		this.name = "ClosenessCentrality";
	}
	
	@Override
	public double getResultOfAnalyis(ArrayList<Integer> entrezIds) {
		double sumCC = 0d;
		int countCC = 0;
	
		for(int entrezId : entrezIds){			
			if(this.entrez2closeness.containsKey(entrezId) == false){
				continue;
			}
			
			sumCC += this.entrez2closeness.get(entrezId);	
			countCC++;			
		}
		this.numberAnalysedGenes = countCC;
		return sumCC/countCC;
	}
}
