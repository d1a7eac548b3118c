/*
 * Loads an integer degree per Entrez id from a tab-separated file, and scores a gene set by the
 * mean degree of its genes found in that table. Unknown ids are skipped. The table's keys form
 * allEntrezIds for the base class's random sampling.
 */
package valrono.phenome.genesetanalysis;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class NodeDegree extends GeneSetMeasure 
{
	private HashMap<Integer, Integer> entrez2degree;

	/**
	 * Constructs a Node-Degree-Measure.
	 * @param degreeFile
	 */
	public NodeDegree(String degreeFile) {
		this.name = "Degree";
		this.entrez2degree = new HashMap<Integer, Integer>();
		try (BufferedReader in = new BufferedReader(new FileReader(degreeFile))) {
			String line;
			int degree;
			int entrez;
			String[] elems;
			while((line = in.readLine()) != null){
				elems 	= line.split("\t");
				entrez 	= Integer.parseInt(elems[0]);
				degree = Integer.parseInt(elems[1]);
				this.entrez2degree.put(entrez, degree);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Error when pasing " + this.name + "-file! (" + degreeFile +")\n" + e.getLocalizedMessage());
		}
		this.allEntrezIds = new ArrayList<Integer>(this.entrez2degree.keySet());
	}
	
	
	/**
	 * Returns a instance of a NodeDegree-Distribution-Measure.
	 * @param e2degree Map
	 */
	public NodeDegree(HashMap<Integer, Integer> e2degree){
		// Keeps the caller's map itself; allEntrezIds is a key copy taken now, so keys added later
		// are looked up but never sampled.
		this.entrez2degree = e2degree;
		this.allEntrezIds = new ArrayList<Integer>(this.entrez2degree.keySet());	
		this.name = "Degree";
	}


	@Override
	public double getResultOfAnalyis(ArrayList<Integer> entrezIds) {
		// Summing into a double makes the final division floating point: degrees 3 and 4 give 3.5,
		// not 3.
		double sumDegree = 0d;
		int countDegree = 0;
		for(int entrez : entrezIds){
			if(this.entrez2degree.containsKey(entrez)==false){
				continue;
			}
			
			int degree = this.entrez2degree.get(entrez);
			sumDegree += degree;	
			countDegree++;
		}
		
		this.numberAnalysedGenes = countDegree;
		return sumDegree/countDegree;
	}
}
