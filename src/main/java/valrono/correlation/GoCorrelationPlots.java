package valrono.correlation;

import hpo.HPOutils;
import hpo.OmimMatrix;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.rosuda.REngine.REXPMismatchException;
import org.rosuda.REngine.REngineException;
import org.rosuda.REngine.Rserve.RConnection;
import org.rosuda.REngine.Rserve.RserveException;

public class GoCorrelationPlots {

	private final static String phenoResnik 			= "/home/user/project/omimizer/OMIMsimilarities/phenoMatrix_resnik_5";
	private final static String weightFeatVec 		= "/home/user/project/omimizer/OMIMsimilarities/weightedFeatureVector_5";
	private final static String featVec 			= "/home/user/project/omimizer/OMIMsimilarities/featureVector_5";
	private final static String averageSimProcess 	= "/home/user/project/omimizer/GOsimilarity/averageSimProcess";
	private final static String maxSimProcess 		= "/home/user/project/omimizer/GOsimilarity/maxSimProcess";
	private final static String averageSimComponent = "/home/user/project/omimizer/GOsimilarity/averageSimComponent";
	private final static String maxSimComponent 	= "/home/user/project/omimizer/GOsimilarity/maxSimComponent";
	private final static String averageSimFunction 	= "/home/user/project/omimizer/GOsimilarity/averageSimFunction";
	private final static String maxSimFunction 		= "/home/user/project/omimizer/GOsimilarity/maxSimFunction";


	public static void main(String[] args) throws IOException {
		
		BufferedWriter out = new BufferedWriter(new FileWriter("/home/user/project/omimizer/plots/plotsGOScatter.R"));
		HPOutils.writeInitstuff(out, "scatterplots.pdf", 2, 4, 5000, 2000);

		writeKNearestPlot(averageSimProcess, featVec, phenoResnik, out,"GO-Process vs. FeatureVector","GO-Process vs. Valrono");
		System.out.println("done1");
		writeKNearestPlot(averageSimProcess, weightFeatVec, phenoResnik, out,"GO-Process vs. FeatureVector(weighted)","GO-Process vs. Valrono");
		System.out.println("done2");
		writeKNearestPlot(averageSimFunction, featVec, phenoResnik, out,"GO-Function vs. FeatureVector","GO-Function vs. Valrono");
		System.out.println("done3");
		writeKNearestPlot(averageSimFunction, weightFeatVec, phenoResnik, out,"GO-Functio vs. FeatureVector(weighted)","GO-Function vs. Valrono");
		System.out.println("done4");

		HPOutils.finalizeFile(out, "Scatterplots");
	}

	/**
	 * Write a scatterplot for k-next omim <--> omims
	 * GOmatrix: i.e. GO-Biological Process, average similarity of genes that are involved in those diseases
	 * file1 + file2: matrices of different datasets of OMIM diseases
	 *
	 * K=50
	 * for all omim intersect_{goMatrix, ...}
	 * 	nextOmims = getNearestOmims(goMatrix, 50, OmimID);
	 * 	for omim2 in nextOmims
	 * 		append( vec1, goMatrix.sim(omim,omim2)
	 * 		append( vec2, matrix1.sim(~~)
	 * 		append( vec3, matrix2.sim(~~)
	 *
	 * plot vec1-vec2 and vec1-vec3
	 */
	private static void writeKNearestPlot(String goMatrixFile, String file1, String file2, BufferedWriter out, String title1, String title2) throws IOException {
		OmimMatrix matrix1 = HPOutils.getMatrixFromFile(file1);
		OmimMatrix matrix2 = HPOutils.getMatrixFromFile(file2);
		OmimMatrix goMatrix = HPOutils.getMatrixFromFile(goMatrixFile);

		StringBuilder vec1 = new StringBuilder("vec1<-c(");
		StringBuilder vec2 = new StringBuilder("vec2<-c(");
		StringBuilder vec3 = new StringBuilder("vec3<-c(");

		// for all omim
		for (int omim1 : goMatrix.omim2idx.keySet()) {

			// skip omim if it's not in all OmimMatrices
			if (!matrix1.omim2idx.containsKey(omim1) || !matrix2.omim2idx.containsKey(omim1))
				continue;

			ArrayList<Integer> nearestOmims = getNearestOmims(50, omim1, goMatrix);

			for (int omim2 : nearestOmims) {

				// skip omim if it's not in all OmimMatrices
				if (!matrix1.omim2idx.containsKey(omim2) || !matrix2.omim2idx.containsKey(omim2))
					continue;

				// compute the index for the respective Matrix
				int idx1Go = goMatrix.omim2idx.get(omim1);
				int idx2Go = goMatrix.omim2idx.get(omim2);

				int idx1mat1 = matrix1.omim2idx.get(omim1);
				int idx2mat1 = matrix1.omim2idx.get(omim2);

				int idx1mat2 = matrix2.omim2idx.get(omim1);
				int idx2mat2 = matrix2.omim2idx.get(omim2);

				// get the respective values from all three matrices
				double goSim = goMatrix.matrix.get(idx1Go, idx2Go);
				double matrix1Sim = matrix1.matrix.get(idx1mat1, idx2mat1);
				double matrix2Sim = matrix2.matrix.get(idx1mat2, idx2mat2);

				// fill the vectors
				vec1.append(goSim+",");
				vec2.append(matrix1Sim+",");
				vec3.append(matrix2Sim+",");
			}

		}

		// remove last comma and add ");"
		String vec1Str = vec1.toString().replaceAll(",$", ");");
		String vec2Str = vec2.toString().replaceAll(",$", ");");
		String vec3Str = vec3.toString().replaceAll(",$", ");");

		// write the final results into the R script
		out.write(vec1Str+"\n");
		out.write(vec2Str+"\n");
		out.write(vec3Str+"\n");

		out.write("plot(vec1,vec2,main=\""+title1+"\");\n");
		out.write("text(min(vec1),max(vec2),paste(\"Correlation = \",round(cor(vec1,vec2),4)),pos=4);\n");

		out.write("plot(vec1,vec3,main=\""+title2+"\");\n");
		out.write("text(min(vec1),max(vec3),paste(\"Correlation = \",round(cor(vec1,vec3),4)),pos=4);\n");
	}

	/**
	 * Get for a given OMIM ID the nearest neighbours in the OmimMatrix
	 * @param k the list is cut off once it holds more than k OMIMs
	 * @param omim is the OMIMID from which the neighbours should get computed
	 * @param goMatrix is the GO similarity matrix
	 * @return the OMIMs with a non-zero score, best first, at most k+1 of them
	 */
	private static ArrayList<Integer> getNearestOmims(int k, int omim, OmimMatrix goMatrix) {
		HashMap<Double, HashSet<Integer>> score2omims = new HashMap<Double, HashSet<Integer>>();

		int indexOfOmim = goMatrix.omim2idx.get(omim);

		// iterate over all columns and group the OMIMs by their score

		for (int idx=0; idx < goMatrix.matrix.getColumnDimension(); idx++) {
			if (idx == indexOfOmim) //skip the OMIM in the OmimMatrix
				continue;

			int otherOmim = goMatrix.idx2omim.get(idx);

			// get the matrix entry
			double score = goMatrix.matrix.get(indexOfOmim, idx);

			// fill a container with score -> OMIM ids
			HashSet<Integer> omims = new HashSet<Integer>();
			if (score2omims.containsKey(score))
				omims = score2omims.get(score);				
			omims.add(otherOmim);
			score2omims.put(score, omims);
		}

		// sort so that max(score) is located at index0
		ArrayList<Double> keys = new ArrayList<Double>(score2omims.keySet());
		Collections.sort(keys);
		Collections.reverse(keys);

		// collect OMIMs with score != 0
		ArrayList<Integer> nearestOmims = new ArrayList<Integer>();
		for (int i=0; i < keys.size(); i++){ 
			double score = keys.get(i);
			if (score == 0.0) {
				break;
			}

			for (int nearOmim : score2omims.get(score)) {
				nearestOmims.add(nearOmim);
				if (nearestOmims.size() > k) 
					break;
			}
			if (nearestOmims.size() > k) 
				return nearestOmims;
		}
		return nearestOmims;
	}

	/**
	 * Writes R code for a histogram of the per-OMIM Spearman rank correlations between two matrices
	 */
	public static void writeCorrelationPlots(String file1, String file2, BufferedWriter out, String title) throws IOException {
		OmimMatrix matrix1 = HPOutils.getMatrixFromFile(file1);
		OmimMatrix matrix2 = HPOutils.getMatrixFromFile(file2);

		// compute rank correlations between them for all omims and write into R file for histogram
		ArrayList<Double> phenoCorrelations = new ArrayList<Double>();

		// for all omims
		for (int omim1 : matrix1.omim2idx.keySet()) {

			//skip if it's not in matrix2
			if (!matrix2.omim2idx.containsKey(omim1))
				continue;

			int indexOmim1InMatrix1 = matrix1.omim2idx.get(omim1);
			int indexOmim1InMatrix2 = matrix2.omim2idx.get(omim1);

			double phenoScores[] = new double[matrix1.omim2idx.size()-1];
			double otherScores[] = new double[phenoScores.length];
			int index = 0;
			for (int omim2 : matrix1.omim2idx.keySet()) {
				//skip self comparison&Check if OMIM is present in both Matrices
				if (omim2 == omim1 || !matrix2.omim2idx.containsKey(omim2)) {
					continue;
				}
				Integer indexOmim2InMatrix1 = matrix1.omim2idx.get(omim2);
				Integer indexOmim2InMatrix2 = matrix2.omim2idx.get(omim2);

				double phenoScore = matrix1.matrix.get(indexOmim1InMatrix1, indexOmim2InMatrix1);
				double otherScore = matrix2.matrix.get(indexOmim1InMatrix2, indexOmim2InMatrix2);

				phenoScores[index] = phenoScore;
				otherScores[index] = otherScore;

				index++;
			}

			// compute rank correlation
			double rankCorr = getSpearmanCorrelation(Arrays.copyOf(phenoScores, index), Arrays.copyOf(otherScores, index));

			// add to histogram
			if (!Double.isNaN(rankCorr))
				phenoCorrelations.add(rankCorr);

		}

		StringBuilder builder = new StringBuilder("correlations<-c(");
		for (Double score : phenoCorrelations) {
			builder.append(score+",");
		}	
		String str = builder.toString().replaceAll(",$", ");\n");

		// plot histogram
		out.write(str);
		out.write("hist(correlations,xlim=c(-0.5,0.6),main=\""+title+"\");\n");
	}

	private static double getSpearmanCorrelation(double[] a, double[] b) {
		double result = Double.NaN;
		try {
			RConnection c = new RConnection();
			c.assign("x", a);
			c.assign("y", b);
			result = c.eval("cor(x,y,method='spearman')").asDouble();
			c.close();
		} catch (RserveException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		} catch (REngineException e) {
			e.printStackTrace();
		} catch (REXPMismatchException e) {
			e.printStackTrace();
		}
		return result;
	}
}
