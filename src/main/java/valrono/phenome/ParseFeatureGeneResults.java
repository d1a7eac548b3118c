/*
 * Turns the feature-analysis result files of four networks into R plotting scripts. For each
 * network it parses results2.out into a FeatureContainer, then writes one script with a grid of
 * plots per method and gene count, and a second script with one plot per method. getResults reads
 * the static resultFile and networkNumber, so main must set both before each call.
 */
package valrono.phenome;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

import valrono.phenome.util.Constants;
import valrono.phenome.util.FeatureContainer;

public class ParseFeatureGeneResults {

	private static String resultFile;
	
	private static int networkNumber; //which network we use. a number between 1 and 4 
	
	public static void main(String[] args) throws IOException {

		// cycle through result files from all 4 networks -> plots per network which we can compare.
		
		int[] nets = {1,2,3,4};
		
		for (int net : nets) {
			networkNumber = net;
			resultFile =  "/nfs/someuser/featureAnalysis/net"+networkNumber+"/results2.out";	


			System.out.println("retrieving results...");
			FeatureContainer features = getResults();

			
			// generate plots in R

			BufferedWriter out = new BufferedWriter(new FileWriter("/nfs/someuser/featureAnalysis/net"+networkNumber+"/plotInR.R"));

			// The method list comes from the first feature, so every feature is assumed to carry
			// the same methods.
			final Set<String> methods = features.getFeatures().get(0).method2results.keySet();
			final int methodNum = methods.size();
			// Twelve columns match the gene counts 4 through 15 looped over below, with one row
			// per method.
			final int numGenePlots = 12;  // number of plots of an plotgrid

			out.write("pdf(\"plot"+networkNumber+".pdf\",width=50,height=40); \n ");
			out.write("par(mfrow = c( "+methodNum+" , "+numGenePlots +"  ) ); \n ");		

			for (String method : methods) {
				for (int numGenes = Constants.minNumGenes; numGenes <= Constants.maxNumGenes; numGenes++) {
					String plotCommands = features.getResults(method, numGenes);
					out.write(plotCommands +"\n\n");
				}
			}

			out.write("dev.off();\n");
			out.close();

			out = new BufferedWriter(new FileWriter("/nfs/someuser/featureAnalysis/net"+networkNumber+"/plotInR2.R"));

			out.write("pdf(\"plot"+networkNumber+"_methods.pdf\",width=8,height=40); \n ");
			out.write("par(mfrow = c( "+methodNum+" , "+1 +" ) ); \n ");	

			for (String method : methods) {
				String plotCommands = features.getResults(method);
				out.write(plotCommands +"\n\n");
			}

			out.write("dev.off();\n");
			out.close();

		}
	}

	/**
	 * Reads semicolon-separated lines of the form
	 * name;id;numGenes;method;numGenesUsed;result;distMean;rawP;holm;bh. A line starting with '*'
	 * closes the current feature.
	 */
	private static FeatureContainer getResults() throws IOException {

		BufferedReader in = new BufferedReader(new FileReader(new File(resultFile)));

		Feature actualFeature = new Feature();
		String line = null;
		FeatureContainer conti = new FeatureContainer(networkNumber);

		boolean firstLineOfFeature = true;

		while ((line = in.readLine()) != null) {

			// Each separator adds the current feature to the container and starts a new one. The
			// last feature has no separator after it, so it is added after the loop.
			if (line.startsWith("*")) {
				if (actualFeature != null) {
					conti.add(actualFeature);
					actualFeature = new Feature();
					firstLineOfFeature = true;
				}
				continue;
			}

			String[] split = line.split(";");
			String name = split[0];
			String id = split[1];
			int numGenes = Integer.parseInt(split[2]);

			// Name, id and gene count are taken only from a feature's first line.
			if (firstLineOfFeature) {
				// set specific values for the feature frame (these are the same between all methods and iterations)
				firstLineOfFeature = false;
				actualFeature.setFeatureID(id);
				actualFeature.setNumGenes(numGenes);
				actualFeature.setFeatureName(name);
			}

			FeatureAnalysis featanalysis = new FeatureAnalysis();

			String method = split[3];
			
			int numGenesUse = Integer.parseInt(split[4]);
			double result = Double.parseDouble(split[5]);
			double distMean = Double.parseDouble(split[6]);
			double rawp = Double.parseDouble(split[7]);
			double holm = Double.parseDouble(split[8]);
			double bh = Double.parseDouble(split[9]);

			featanalysis.setNumberOfGenesUsed(numGenesUse);
			featanalysis.setMethod(method);
			featanalysis.setResult(result);
			featanalysis.setRawPvalue(rawp);
			featanalysis.setHolmPValue(holm);
			featanalysis.setBenjaminiHochbergPvalue(bh);
			featanalysis.setDistanceMean(distMean);

			// Keyed by method, so a later line with the same method replaces the earlier one for
			// this feature.
			actualFeature.method2results.put(method, featanalysis);

		}
		conti.add(actualFeature);
		in.close();
		return conti;

	}


}
