package hpo.similarity.termpairsim;

import java.util.Arrays;

public class SparseTermSimRow {

	final int[] indices;
	final double[] values;
	
	public SparseTermSimRow(int[] indices, double[] values) {
		this.indices=indices;
		this.values=values;
	}
	
	// indices must be sorted, since they are searched by binary search
	public double getValueAtPos(int j) {
		int indexOfSearchedIndex = Arrays.binarySearch(indices, j);
		if (indexOfSearchedIndex >= 0) {
			return values[indexOfSearchedIndex];
		}
		return 0d;
	}
}
