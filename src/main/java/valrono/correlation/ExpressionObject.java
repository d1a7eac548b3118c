/*
 * Holds one or more tissue-to-expression profiles for a single Entrez gene and compares two such
 * objects by Pearson correlation. The constructor and addExpressionValues append a profile and its
 * original identifier together, so both lists stay aligned by index. Means and sample standard
 * deviations are computed lazily per profile index and cached in two maps. getPearsonSimilarity
 * scores every profile pair across the two objects and returns the average.
 */
package valrono.correlation;

import java.util.ArrayList;
import java.util.HashMap;

public class ExpressionObject {

	private int entrezId;
	/**
	 * The maps are stored by reference, so changing one after its stats are cached leaves the
	 * cache stale.
	 */
	private final ArrayList<HashMap<String, Double>> tissue2expressionContainer;
	private final ArrayList<String> origIDs; //the original gene identifier (ENSEMBL / GENE SYMBOL / ETC..)

	// speed up computations
	private final HashMap<Integer, Double> index2mean, index2stdDev;

	public ExpressionObject(int entrezGene, HashMap<String, Double> tissue2expression, String origId) {
		this.origIDs = new ArrayList<String>();
		this.tissue2expressionContainer = new ArrayList<HashMap<String, Double>>();
		this.entrezId = entrezGene;
		this.index2mean = new HashMap<Integer, Double>();
		this.index2stdDev = new HashMap<Integer, Double>();
		this.tissue2expressionContainer.add(tissue2expression);
		this.origIDs.add(origId);
	}

	/**
	 * The new profile's index is the previous list size, so cached stats for earlier indices stay
	 * valid.
	 */
	public void addExpressionValues(HashMap<String, Double> tissue2expressionNew, String origId){
		this.tissue2expressionContainer.add(tissue2expressionNew);
		this.origIDs.add(origId);
	}

	public int getEntrezId() {
		return this.entrezId;
	}

	/**
	 * Sample deviation with n-1: for values 1,2,3 the mean is 2, the squared sum is 2, 2/2 = 1 and
	 * sqrt gives 1. A one-tissue profile gives 0/0 = NaN.
	 */
	private void computeStandardDeviation(int idx) {
		// The mean must be cached before the get below unboxes it.
		if (!this.index2mean.containsKey(idx))
			computeMeanValue(idx);

		double mean = this.index2mean.get(idx);

		double stdDevSum = 0.0;
		HashMap<String, Double>  tissue2expression = this.tissue2expressionContainer.get(idx);
		for (double value : tissue2expression.values()) {
			stdDevSum += Math.pow(value - mean, 2);
		}

		int size = tissue2expression.values().size();
		double stdDev = stdDevSum/(size-1);
		stdDev = Math.sqrt(stdDev);
		this.index2stdDev.put(idx, stdDev);
	}

	public double getMeanValue(int idx) {
		if (!this.index2mean.containsKey(idx))
			computeMeanValue(idx);

		return this.index2mean.get(idx);
	}

	public double getStandardDeviation(int idx) {
		if (!this.index2stdDev.containsKey(idx))
			computeStandardDeviation(idx);

		return this.index2stdDev.get(idx);
	}

	/**
	 * For {a:2, b:4} this gives 6/2 = 3; an empty map gives 0/0 = NaN.
	 */
	private void computeMeanValue(int idx) {
		if (this.index2mean.containsKey(idx))
			return;

		double sumExpr = 0.0;
		HashMap<String, Double> tissue2expression = this.tissue2expressionContainer.get(idx);
		for (String tissue : tissue2expression.keySet()) {
			sumExpr += tissue2expression.get(tissue);
		}
		double mean = sumExpr/tissue2expression.size();
		this.index2mean.put(idx, mean);
	}


	public double getPearsonSimilarity(ExpressionObject otherObject) {
		int size1 = this.tissue2expressionContainer.size();
		int size2 = otherObject.tissue2expressionContainer.size();
		double sumPearsons = 0.0;


		HashMap<String, Double>  tissue2expression1 = null;
		HashMap<String, Double>  tissue2expression2 = null;
		for (int idx1=0; idx1 < size1; idx1++) {
			for (int idx2=0; idx2 < size2; idx2++) {

				double sum = 0.0;
				tissue2expression1 = this.tissue2expressionContainer.get(idx1);
				tissue2expression2 = otherObject.tissue2expressionContainer.get(idx2);
				// Tissues come from this object's profile; if the other profile lacks one, get
				// returns null and unboxing throws a NullPointerException.
				for (String tissue : tissue2expression1.keySet()) {

					double expression1 = tissue2expression1.get(tissue);
					double expression2 = tissue2expression2.get(tissue);
					// The z-score products, summed and divided by n-1, give Pearson r, since the
					// deviations also use n-1.
					double factor1 = (expression1 - this.getMeanValue(idx1)) / (getStandardDeviation(idx1));
					double factor2 = (expression2 - otherObject.getMeanValue(idx2)) / (otherObject.getStandardDeviation(idx2));
					sum += (factor1 * factor2);
				}
				double singlePearson = sum/(tissue2expression1.size()-1);

				sumPearsons += singlePearson;
			}
		}

		// With 2 and 3 profiles, the six r values are summed and divided by 6.
		double pearsonAvg = sumPearsons/((double)(size1*size2));

		// NaN fails both comparisons, so a NaN result is returned unchanged. Otherwise an
		// out-of-range result is recomputed with every term printed.
		if (pearsonAvg > 1.0 + 1e-9 || pearsonAvg < -1.0 - 1e-9) { // allow for rounding
			System.out.println("invalid pearson! --> "+pearsonAvg +" ( = "+sumPearsons+" /"+size1+"*"+size2+")");
			sumPearsons = 0.0;
			for (int idx1=0; idx1 < size1; idx1++) {
				for (int idx2=0; idx2 < size2; idx2++) {
					System.out.println(idx1+","+idx2);
					double sum = 0.0;
					tissue2expression1 = this.tissue2expressionContainer.get(idx1);
					tissue2expression2 = otherObject.tissue2expressionContainer.get(idx2);
					for (String tissue : tissue2expression1.keySet()) {

						double expression1 = tissue2expression1.get(tissue);
						double expression2 = tissue2expression2.get(tissue);
						double factor1 = (expression1 - this.getMeanValue(idx1)) / (getStandardDeviation(idx1));
						double factor2 = (expression2 - otherObject.getMeanValue(idx2)) / (otherObject.getStandardDeviation(idx2));
						System.out.println("factor1: "+factor1+" =  "+expression1+" - "+this.getMeanValue(idx1)+" / "+getStandardDeviation(idx1) );
						System.out.println("factor2: "+factor2+" =  "+expression2+" - "+otherObject.getMeanValue(idx2)+" / "+otherObject.getStandardDeviation(idx2) );
						sum += (factor1 * factor2);
					}
					double singlePearson = sum/(tissue2expression1.size()-1);

					System.out.println(singlePearson+" = "+sum+" / "+(tissue2expression1.size()-1));
					sumPearsons += singlePearson;
					System.out.println("sumPearson = "+sumPearsons);
				}
			}

			// Ends the whole JVM with status 1 rather than returning.
			System.exit(1);
		}

		return pearsonAvg;
	}

	/**
	 * Returns the internal list itself, so edits by the caller change this object.
	 */
	public ArrayList<String> getOrigIDs() {
		return origIDs;
	}

}
