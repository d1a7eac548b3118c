/*
 * Builds a CoExpression lookup from a binary matrix file plus an index file that maps matrix
 * indices to Entrez ids. A gene set is scored by the mean coexpression over every unordered pair
 * of its genes present in that lookup. Each present gene counts once toward numberAnalysedGenes,
 * while the average runs over pairs, so n present genes yield n(n-1)/2 values. The present ids
 * become allEntrezIds for random sampling.
 */
package valrono.phenome.genesetanalysis;

import Jama.BinaryMatrixIO;
import Jama.Matrix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import valrono.phenome.CoExpression;

/**
 * Coexpression-measure.
 */
public class CoExpressionMeasure extends GeneSetMeasure 
{	
public CoExpression coexpression;
	
	/**
	 * Construct a instance of the Coexpression-Measure.
	 * @param matrixFile coexpression-table
	 * @param idxFile Map which refers: index in the coexpression-table to entrez-gene-id.
	 */
	public CoExpressionMeasure(String matrixFile, String idxFile){
		this.name = "CoExpression";
		System.out.println("read coexpression matrix from file");
		try (BufferedReader in = new BufferedReader(new FileReader(idxFile))) {
			Matrix coexpMatrix = BinaryMatrixIO.readMatrix(matrixFile);
			// index -> entrez
			HashMap<Integer, Integer> index2entrez = new HashMap<Integer, Integer>();
			
			String[] split;
			String line;
			while((line = in.readLine())!= null){
				// Each line holds a matrix index and an Entrez id separated by a single space; a
				// later line with the same index replaces the earlier mapping.
				split = line.split(" ");
				int idx = Integer.parseInt(split[0]);
				int entrez = Integer.parseInt(split[1]);
				index2entrez.put(idx,  entrez);
			}
			in.close();		
			this.coexpression = new CoExpression(coexpMatrix, index2entrez);
			
			System.out.println("Size of Coexpression EntrezIDs:" + this.coexpression.presentEntrezIds.size());	
			this.allEntrezIds = new ArrayList<Integer>(this.coexpression.presentEntrezIds);
		}catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Error when pasing " + this.name + "-file! (" + matrixFile +"/"+ idxFile + ")" 
											+ "\n" + e.getLocalizedMessage());
		}
	}
	
	
	
	/**
	 * Returns a instance of a Coexpression-Measure.
	 */
	public CoExpressionMeasure(CoExpression coexpress){
		this.coexpression = coexpress;
		this.allEntrezIds = new ArrayList<Integer>(coexpress.presentEntrezIds);
		this.name = "CoExpression";
	}
	
	
	@Override
	public double getResultOfAnalyis(ArrayList<Integer> entrezIds) {
		double sumCoexpression = 0d;
		int countCoexpression = 0;
		
		int countAnalysedGenes =0;
		
		int entrez1;
		int entrez2;
		
		double coexpressionValue;
		for(int i=0;i<entrezIds.size();i++){
			entrez1 = entrezIds.get(i);
			if(this.coexpression.presentEntrezIds.contains(entrez1)){
				countAnalysedGenes++;
				// Starting j at i+1 visits each pair once and never pairs a position with itself;
				// for ids A, B, C all present the pairs are AB, AC and BC.
				for(int j=i+1; j<entrezIds.size();j++){
					entrez2 = entrezIds.get(j);
					if(this.coexpression.presentEntrezIds.contains(entrez2)){
						coexpressionValue = this.coexpression.getCoexpression(entrez1, entrez2);
						sumCoexpression += coexpressionValue;
						countCoexpression++;
					}
				}
			}
		}
	
		this.numberAnalysedGenes =countAnalysedGenes;

		// With fewer than two present genes no pair is counted and 0/0 gives NaN.
		return sumCoexpression/countCoexpression;
	}
}
