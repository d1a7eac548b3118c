/*
 * Looks up co-expression values in a square Jama matrix by Entrez gene id; the constructor inverts
 * the given index-to-id map so getCoexpression can turn both ids into matrix indices.
 */
package valrono.phenome;

import Jama.Matrix;

import java.util.HashMap;
import java.util.HashSet;

public class CoExpression {
	
	
	public HashSet<Integer> presentEntrezIds = new HashSet<Integer>();
	
	private Matrix coExpressionMatrix; // our coexpression matrix
	private HashMap<Integer,Integer> index2entrez;
	private HashMap<Integer,Integer> entrez2index;

	/**
	 * The matrix and map are kept by reference, not copied. If two indices carry the same id,
	 * whichever is put last wins.
	 */
	public CoExpression(final Matrix coexpmatrix, HashMap<Integer, Integer> index2entrez) {
		coExpressionMatrix = coexpmatrix;
		this.index2entrez = index2entrez;
		
		this.entrez2index = new HashMap<Integer,Integer>();
		for (int i : this.index2entrez.keySet() ){
			this.entrez2index.put(index2entrez.get(i), i);
		}
		this.presentEntrezIds.addAll(entrez2index.keySet());
	
	}

	
	/**
	 * return the coexpression between gene1 and gene2. gene1 and gene2 need both to be present in the coexpression matrix
	 * 
	 */
	public double getCoexpression(int entrez1, int entrez2){
		
		if (entrez1 == entrez2){
			throw new RuntimeException("I will return the coexpression between the same gene: "+entrez1+","+entrez2);
		}
		
		
		if (!presentEntrezIds.contains(entrez1)){
			throw new RuntimeException(entrez1 + " not present in CoExpression-Matrix");
		}
		if (!presentEntrezIds.contains(entrez2)){
			throw new RuntimeException(entrez2 + " not present in CoExpression-Matrix");
		}

		// Reached only for two different known ids; the entry read is row entrez1, column entrez2,
		// with no symmetrising.
		int idx1 = entrez2index.get(entrez1);
		int idx2 = entrez2index.get(entrez2);
		
		return this.coExpressionMatrix.get(idx1, idx2);
	}
		
	
	
}
