package roc;

/**
 * This class represents a data point that is used to calculate the ROC.
 * Typically this will contain a value and a label */

public class DataPoint {
	/** score of the datapoint */
	private final float score;

	/** label of the datapoint */
	private final short label;

	/**
	 * Constructor for roc.DataPoint object
	 * @param score Score for point
	 * @param	label Label for point
	 */
	public DataPoint(float score, short label) {
		this.score = score;
		this.label = label;
	}

	/**
	 * Return truth label for point
	 * @return	Truth label for point
	 */
	public short getLabel() {
		return this.label;
	}

	/**
	 * Return score for point
	 * @return	Score for point
	 */
	public float getScore() {
		return this.score;
	}
}
