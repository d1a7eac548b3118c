package hpo;

import java.util.HashMap;

import Jama.Matrix;

/**
 * A square matrix of scores between OMIM entries; row and column i both belong to the OMIM
 * number idx2omim.get(i).
 */
public class OmimMatrix {

	public HashMap<Integer,Integer> omim2idx;
	public HashMap<Integer,Integer> idx2omim;
	public Matrix matrix;

	public OmimMatrix(HashMap<Integer,Integer> idx2omim, HashMap<Integer,Integer> omim2idx) {
		this.idx2omim = idx2omim;
		this.omim2idx = omim2idx;
		int n = idx2omim.size();
		matrix = new Matrix(n, n);
	}
}
