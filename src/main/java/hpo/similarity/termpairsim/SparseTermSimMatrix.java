package hpo.similarity.termpairsim;

public class SparseTermSimMatrix {

	private final SparseTermSimRow[] rows;
	
	public SparseTermSimMatrix(int numRows) {
		rows = new SparseTermSimRow[numRows];
	}
	
	public void setRow(int rowIndex, SparseTermSimRow row) {
		rows[rowIndex] = row;
	}
	
	/**
	 * get the similarity for a certain HPO term pair. The matrix is symmetric, only the upper triangle is stored.
	 * @return the term pair similarity
	 */
	public double get(int i, int j) {
		if (i > j) {
			int tmp = j; j = i; i = tmp;	// swap i and j.
		}		
		SparseTermSimRow row = rows[i];
		if (row == null) {
			return 0;
		}
		return row.getValueAtPos(j);
	}
	
	/**
	 * @return number of terms
	 */
	public int getRowDimension() {
		return rows.length;
	}
	
	/**
	 * @return number of terms
	 */
	public int getColumnDimension() {
		return getRowDimension();
	}
}
