/*
 * Holds two public lists: raw p-values, and a list of randomization value lists.
 */
package valrono.phenome.util;

import java.util.ArrayList;

public class Method  {

	public ArrayList<Double> rawPvalues = new ArrayList<Double>();

	public ArrayList<ArrayList<Double>> randomizations = new ArrayList<ArrayList<Double>>();

}
