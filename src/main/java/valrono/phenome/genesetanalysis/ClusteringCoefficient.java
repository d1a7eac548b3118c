/*
 * Loads a clustering coefficient per Entrez id from a tab-separated file, and scores a gene set by
 * the mean coefficient of its genes that are present and non-negative. It returns 0 rather than
 * dividing when nothing usable remains. The table's keys form allEntrezIds for random sampling in
 * the base class.
 */
package valrono.phenome.genesetanalysis;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ClusteringCoefficient extends GeneSetMeasure 
{
	
	private HashMap<Integer, Double> entrez2cc;

	/**
	 * Constructs a Clustering-Coefficient-Measure
	 * @param clusteringFile file name
	 */
	public ClusteringCoefficient(String clusteringFile) {
		this.name = "ClusteringCoefficient";
		this.entrez2cc = new HashMap<Integer, Double>();
		try (BufferedReader in = new BufferedReader(new FileReader(clusteringFile))) {
			String line;
			double cc;
			int entrez;
			String[] elems;
			while((line = in.readLine()) != null){
				elems 	= line.split("\t");
				entrez 	= Integer.parseInt(elems[0]);
				cc = Double.parseDouble(elems[1]);

				this.entrez2cc.put(entrez, cc);
			}
		}
			catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Error when pasing " + this.name + "-file! (" + clusteringFile +")\n" + e.getLocalizedMessage());
		}
		this.allEntrezIds = new ArrayList<Integer>(this.entrez2cc.keySet());	
	}
	
	
	/**
	 * Returns a instance of a Clustering-Coefficient-Distribution-Measure.
	 * @param entrez2clustering Map
	 */
	public ClusteringCoefficient(HashMap<Integer, Double> entrez2clustering){
		this.entrez2cc = entrez2clustering;
		this.allEntrezIds = new ArrayList<Integer>(this.entrez2cc.keySet());	
		this.name = "ClusteringCoefficient";
	}

	@Override
	public double getResultOfAnalyis(ArrayList<Integer> entrezIds) {
		double sumCC = 0d;
		int countCC = 0;

		for(int entrez :entrezIds){
		
			// only get CC, if gene is present in our data
			if(this.entrez2cc.containsKey(entrez)==false){
				continue;
			}
			double cc = this.entrez2cc.get(entrez);
			
			// check for illegal CC-value that will bow up our CC-distribution! 
			if(cc < 0d){
				continue;
			}
						
			// Reached only for known, non-negative values: values 0.2, -1 and 0.4 give 0.6/2 =
			// 0.3, and numberAnalysedGenes is 2.
			sumCC += cc;	
			countCC++;			
		}
		
		this.numberAnalysedGenes = countCC;
		double returnValue;
		// Covers an empty or fully filtered set, and also a set whose values are all zero; both
		// return 0 without dividing.
		if(sumCC == 0d || countCC == 0){
			returnValue = 0;
		}else{
			returnValue = sumCC/countCC;
		}

		return returnValue;
	}
}
