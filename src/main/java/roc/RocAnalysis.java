package roc;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * This class will create an ROC curve in a format that can be plotted and will allow you to assess the quality of the predictions.
 *
 * Needs to be called with at least the following arguments:
 * 1. ArrayList<DataPoint> of the DataPoints to be analyzed
 * 2. String used as a label for the output
 * 3. Boolean whether the values are in ascending order
 */

public class RocAnalysis {
	/** The data used to generate the ROC curve and AUC-ROC */
	private ArrayList<DataPoint> data;
	/** A label for the output */
	private String label;
	/** A boolean whether the values are in ascending order */
	private boolean ascending;

	/**
	 * The constructor used to start an ROC analysis on the ArrayList<DataPoint> given.
	 *
	 * @param	data ArrayList<DataPoint> of the DataPoints to be analyzed
	 * @param label String used as a label for the output
	 * @param ascending boolean whether the values are in ascending order
	 */
	public RocAnalysis(ArrayList<DataPoint> data, String label, boolean ascending) {
		this.data = data;
		this.label = label;
		this.ascending = ascending;
	}

	/**
	 * Return the AUC-ROC for the given data
	 */
	public String getAucRocString() throws IOException {
		return String.format("%.4f", this.getAucRoc(null));
	}

	/**
	 * @return ArrayList<DataPoint> the DataPoints supplied for analysis
	 */
	public ArrayList<DataPoint> getData() {
		return data;
	}

	/**
	 * Method to write the data out to a file
	 */
	public void printDataToFile(BufferedWriter out) throws IOException {
		for (DataPoint datapoint : this.data) {
			String group = "";
			if (datapoint.getLabel() != 0) {
				group = "Disease";
			} else {
				group = "Control";
			}
			out.write(this.label + "\t" + group + "\t" + datapoint.getScore() + "\n");
		}
	}

	/**
	 * Generates the ROC-AUC for the dataset supplied to this class.
	 *
	 * The categories should be 0 for control and 1 for disease
	 * This will generate an ROC curve for the prediction with 1 - specificity on the x-axis and sensitivity on the y-axis
	 * @param out appending file to write the ROC coordinates to
	 */
	public double getAucRoc(BufferedWriter out) throws IOException {
		int numpos = 0;
		int numneg = 0;
		HashMap<Float, ArrayList<DataPoint>> score2datapoint = new HashMap<>();
		for (DataPoint d : this.data) {
			if (d.getLabel() > 0) {
				numpos++;
			} else {
				numneg++;
			}
			ArrayList<DataPoint> datapointsForScore;
			if (score2datapoint.containsKey(d.getScore())) {
				datapointsForScore = score2datapoint.get(d.getScore());
			} else {
				datapointsForScore = new ArrayList<>();
			}
			datapointsForScore.add(d);
			score2datapoint.put(d.getScore(), datapointsForScore);
		}

		ArrayList<Float> uniqueScores = new ArrayList<>();
		uniqueScores.addAll(score2datapoint.keySet());

		Collections.sort(uniqueScores);
		if (this.ascending) {
			Collections.reverse(uniqueScores);
		}

		ArrayList<DataPoint> datapointsAboveThreshold = new ArrayList<>();
		int pos = 0;
		int neg = 0;
		double[] yvalues = new double[uniqueScores.size() + 1];
		double[] xvalues = new double[uniqueScores.size() + 1];
		int cut = 1;
		for (float threshold : uniqueScores) {

			ArrayList<DataPoint> dataPointsToAdd = score2datapoint.get(threshold);
			datapointsAboveThreshold.addAll(dataPointsToAdd);

			int[] tpfp = getCounts(dataPointsToAdd);
			pos += tpfp[0];
			neg += tpfp[1];
			double tpr = (double) pos / (double) numpos;
			double fpr = (double) neg / (double) numneg;
			yvalues[cut] = tpr;
			xvalues[cut] = fpr;
			cut++;
		}

		double totalArea = 0;
		for (int i = 1; i < yvalues.length; i++) {
			double x_imin1 = xvalues[i - 1];
			double x_i = xvalues[i];
			double y_imin1 = yvalues[i - 1];
			double y_i = yvalues[i];
			double area = ((x_i - x_imin1) * (y_i + y_imin1)) / 2;
			totalArea = totalArea + area;

		}
		if (out != null) {
			out.write("AUC" + "\t" + totalArea + "\n");
			for (int i = 0; i < yvalues.length; i++) {
				double x_i = xvalues[i];
				double y_i = yvalues[i];
				out.write(x_i + "\t" + y_i + "\n");
			}
			return totalArea;
		} else {
			return totalArea;
		}
	}

	/**
	 * Counts the number of positive and non-positive labels in an ArrayList of DataPoints and returns the counts in an array of integers
	 * @param datapointsAboveThreshold ArrayList of dataPoints to count values in
	 */
	private static int[] getCounts(ArrayList<DataPoint> datapointsAboveThreshold) {
		int pos = 0;
		int neg = 0;
		for (DataPoint d : datapointsAboveThreshold) {
			if (d.getLabel() > 0) {
				pos++;
			} else {
				neg++;
			}
		}
		return new int[] {pos, neg};
	}
}
