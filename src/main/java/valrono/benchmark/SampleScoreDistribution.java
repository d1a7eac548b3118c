/*
 * Estimates, for each disease, how often random query term sets reach each similarity score under
 * fifteen object similarity measures. main loads the ontology and annotations through HPOutils,
 * precomputes three concept measures, wraps them into object measures and draws one random pool;
 * runCalculationForMethod then scores every pool entry against each disease's organ terms and
 * writes score/p-value lines to one file per measure. setupAllTermArray must run before
 * setupAllowedQueryPairMatrix, because the matrix indexes terms by their position in the IC-sorted
 * array that setupAllTermArray fills.
 */
package valrono.benchmark;

import Jama.Matrix;

import hpo.DiseaseEntry;
import hpo.DiseaseId;
import hpo.HPOutils;
import hpo.SimulatePatients;
import hpo.similarity.concepts.ConceptSimilarityMeasure;
import hpo.similarity.concepts.JiangSimilarity;
import hpo.similarity.concepts.LinSimilarity;
import hpo.similarity.concepts.ResnikSimilarity;
import hpo.similarity.objects.InformationContentObjectSimilarity;
import hpo.similarity.objects.ObjectSimilarity;
import hpo.similarity.objects.SimpleFeatureVectorSimilarity;
import hpo.similarity.objects.TermOverlapSimilarity;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import ontologizer.go.Term;

/**
 * 
 * Sample object score distributions for all object similarity measures:
 * random query term sets are scored against the terms of each disease and
 * the resulting score / p-value pairs are written per disease.
 * 
 * Scores are rounded to 3 decimal digits.
 * 
 * @see SampleScoreDistributionOld.java
 */

public class SampleScoreDistribution {

	/**
	 * Size of the shared random pool; every pooled set adds exactly one count per disease, so each
	 * disease header in the output reports this total.
	 */
	private static final int numRandomizations = 100000;
	private static final Random random = new Random();
	private static final String outFolder = "/home/user/tmp/rawScoreDistributionsAllMethods/";
	/**
	 * Terms of the organ abnormality subgraph in ascending information content; filled by
	 * setupAllTermArray and fixes the row and column order of areValidQueryPairMatrix.
	 */
	private static Term [] allTermsArraySortedByIC;
	/**
	 * Square 0/1 matrix over allTermsArraySortedByIC: 0 marks a term paired with itself or an
	 * ancestor-descendant pair in the slim graph, 1 marks every other pair.
	 */
	private static Matrix areValidQueryPairMatrix;
	
	public static void main(String [] args) throws IOException{
		
		// number of terms per random query set
		int numRandomTerms;
		// Exactly one argument is accepted; a non-numeric one makes parseInt throw
		// NumberFormatException.
		if (args.length == 1){
			
			numRandomTerms = Integer.parseInt(args[0]);
			
		} else throw new IllegalArgumentException("please supply 1 parameter!");
			
		System.out.println("parameters: ");
		System.out.println("number random terms: "+numRandomTerms);
		
		// Seeding from the clock gives each run a different pool, so output files differ between
		// runs.
		random.setSeed(System.currentTimeMillis());
		
		HPOutils.setMinimalNumberOfTerms(1);
		HPOutils.setOboFile("/home/user/tmp/human-phenotype-ontology.obo");
		HPOutils.setMim2termFile("/home/user/tmp/annotFile.new");
		// Parsing must finish before anything below, since the subgraphs, the information content
		// map and the disease entries read later are filled here.
		HPOutils.parseOntoAndAssociation();
		
		ArrayList<Term> terms = new ArrayList<Term>();
		for (Iterator<Term> it = HPOutils.organAbnormalitySubgraph.iterator();it.hasNext();){
			terms.add(it.next());
		}
		
		setupAllTermArray();
		setupAllowedQueryPairMatrix();
		
		ArrayList<ConceptSimilarityMeasure> conceptSimMeasures = new ArrayList<ConceptSimilarityMeasure>();
		System.out.println("start setting up similarity measures");
		
		boolean doPrecompute = true;
		
		ResnikSimilarity resnik = new ResnikSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.term2informationContent);
		LinSimilarity lin = new LinSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.term2informationContent);
		JiangSimilarity jiang = new JiangSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.term2informationContent);
		
		conceptSimMeasures.add(resnik);
		conceptSimMeasures.add(jiang);
		conceptSimMeasures.add(lin);
		
		
		if (doPrecompute){
			
			// Precomputation runs on the same concept measure instances that are wrapped into
			// object measures below.
			SimulatePatients.precomputeThreaded(conceptSimMeasures);
			
		}
		
		boolean [] trueFalse = new boolean[] {true, false};
		
		ArrayList<ObjectSimilarity> objectSimMeasures = new ArrayList<ObjectSimilarity>();
		
		for (ConceptSimilarityMeasure conceptSimilarity : conceptSimMeasures){
			
			System.out.println(conceptSimilarity.getName());
			
			// Each concept measure yields four object measures, one per symmetric/grasm
			// combination, giving 12; the three added afterwards make 15.
			for (boolean symmetric : trueFalse){
				for (boolean grasm : trueFalse){
					
					ObjectSimilarity oSim = new InformationContentObjectSimilarity(conceptSimilarity, symmetric, grasm);
					objectSimMeasures.add(oSim);
					
				}
			}
		}
		
		objectSimMeasures.add(new TermOverlapSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.organAbnormalitySubgraphSlim, false));
		objectSimMeasures.add(new TermOverlapSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.organAbnormalitySubgraphSlim, true));
		objectSimMeasures.add(new SimpleFeatureVectorSimilarity());
		
		// log object similarities
		for (int i=0;i<objectSimMeasures.size();i++){
			System.out.println(i+" -> "+objectSimMeasures.get(i).getName()+" ("+objectSimMeasures.get(i).getParameters()+")");
		}
		
		System.out.println("number of object similarity measures: "+objectSimMeasures.size());
		
		// pick random terms
		System.out.println("draw random terms");
		ArrayList<ArrayList<Term>> allRandomTerms = new ArrayList<ArrayList<Term>>(numRandomizations);
		for (int randomized=0;randomized<numRandomizations;randomized++){
			// The pool is drawn once and reused for every measure and disease, so all
			// distributions come from identical queries.
			ArrayList<Term> randomTerms = getRandomTerms(numRandomTerms, terms);
			allRandomTerms.add(randomTerms);
		}
		
		int size = objectSimMeasures.size();
		
		
		for (int i=0;i<size;i++){
			
			ObjectSimilarity objectSim = objectSimMeasures.get(i);
			runCalculationForMethod(numRandomTerms, objectSim, allRandomTerms);
					
		}
		
	}
	
	private static void setupAllTermArray() {
		
		ArrayList<Term> allTerms = new ArrayList<Term>();
		for (Iterator<Term> it = HPOutils.organAbnormalitySubgraph.iterator();it.hasNext();){
			allTerms.add(it.next());
		}
		
		// Ties return 0 and Collections.sort is stable, so terms with equal information content
		// keep the subgraph's iteration order.
		Collections.sort(allTerms, new Comparator<Term>() {

			/**
			 * ascending in term ic
			 */
			@Override
			public int compare(Term o1, Term o2) {

				if (HPOutils.term2informationContent.get(o1) < HPOutils.term2informationContent.get(o2)){
					return -1;
				} else if (HPOutils.term2informationContent.get(o1) > HPOutils.term2informationContent.get(o2)){
					return 1;
				}
				
				return 0;
				
			}
		});
		
		allTermsArraySortedByIC = new Term[allTerms.size()];
		allTerms.toArray(allTermsArraySortedByIC);
	
		
	}

	private static void setupAllowedQueryPairMatrix() {
		
		HashMap<Term, Integer> term2index = new HashMap<Term, Integer>();
		for (int i=0;i<allTermsArraySortedByIC.length;i++){
			Term t = allTermsArraySortedByIC[i];
			term2index.put(t,i);
		}
		
		// Jama fills the new matrix with the constant 1, so every pair starts valid and only the
		// pairs below are cleared.
		areValidQueryPairMatrix = new Matrix(allTermsArraySortedByIC.length, allTermsArraySortedByIC.length,1);
		long invalidCount = 0;
		for (int i=0;i<allTermsArraySortedByIC.length;i++){
			
			Term t = allTermsArraySortedByIC[i];
			
			// a term paired with itself is not a valid query pair
			areValidQueryPairMatrix.set(i, i, 0);
			
			// Both cells are cleared to keep the matrix symmetric, while invalidCount rises once
			// per ancestor-descendant pair; term2index must contain every descendant, since a
			// missing one unboxes null.
			for (Term descendent : HPOutils.organAbnormalitySubgraphSlim.getDescendants(t)){
				
				int descendentIndex = term2index.get(descendent);
				areValidQueryPairMatrix.set(i, descendentIndex, 0);
				areValidQueryPairMatrix.set(descendentIndex,i,0);
				invalidCount++;
				
			}
			
		}
		
		System.out.println("invalid count: "+invalidCount);
		
	}
	
	
	/**
	 * 
	 * 
	 * @param numRandomTerms
	 * @param objectSim
	 * @param allRandomTerms all randomTerms, have the same size -> number of query terms
	 * @throws IOException
	 */
	private static void runCalculationForMethod(int numRandomTerms, ObjectSimilarity objectSim, ArrayList<ArrayList<Term>> allRandomTerms) throws IOException {
		
		System.out.println("selected similarity measures is : "+objectSim.getName()+" "+objectSim.getParameters());
		
		// One output file per measure, named by measure name, parameters and query size, so runs
		// with another query size write to a different file.
		BufferedWriter out = new BufferedWriter(new FileWriter(outFolder+objectSim.getName()+"_"+objectSim.getParameters()+"_"+numRandomTerms+".out"));
		
		int idx = 0;
		// hold object score distribution for an omim entry
		for (DiseaseId diseaseId : HPOutils.diseaseId2entry.keySet()){
			
			
			System.out.println(++idx+" of "+HPOutils.diseaseId2entry.keySet().size());
			
			DiseaseEntry entry = HPOutils.diseaseId2entry.get(diseaseId);
			ArrayList<Term> termsOfOmimEntry = entry.getOrganAssociatedTerms();
			
			// Diseases without organ terms are skipped and get no block in the file.
			if (termsOfOmimEntry.size() < 1 ){
				continue;
			}
			
			HashMap <Double,Integer> scoreDistribution = new HashMap<Double, Integer>();
			
			System.out.println("MIM: "+diseaseId+" -> "+termsOfOmimEntry.size());
			
			long start = System.currentTimeMillis();
			
			// for all random samples, where length equals to the randomly sampled terms
			for (ArrayList<Term> randomT : allRandomTerms){

				double score = objectSim.computeObjectSimilarity(randomT, termsOfOmimEntry);

				// Rounding to three decimals lets nearly equal scores share one histogram key; for
				// example 0.4567 becomes 0.457.
				score = round(score, 1000d);
				
				int count = 1;
				
				if (scoreDistribution.containsKey(score)){
					count += scoreDistribution.get(score);
				}
				
				scoreDistribution.put(score, count);
				
			}
			
			// Whole seconds, truncated by integer division.
			long computationTime  = (System.currentTimeMillis()-start)/1000;
			
			
			// write score distribution to file
			start = System.currentTimeMillis();
			
			// total number of sampled scores
			int sumAllCounts = 0;
			for (int countForScore : scoreDistribution.values()){
				
				sumAllCounts += countForScore;
				
			}
			
			// sort scores ascending
			ArrayList<Double> scores = new ArrayList<Double>(scoreDistribution.keySet());
			Collections.sort(scores);
			
			// Scores are walked in ascending order starting from the full total, so each score's
			// p-value counts itself and every higher score. Example: counts 0.1→3 and 0.2→1 give a
			// total of 4, so 0.1 gets 4/4 = 1.0, then 3 is subtracted and 0.2 gets 1/4 = 0.25.
			int cumulativeCount = sumAllCounts;
			
			// Block header is '>' plus disease id and sample total; below it comes one
			// 'score-pvalue' line per score in ascending order, e.g. 0.2-2.50000e-01.
			out.write(">"+diseaseId+"_"+sumAllCounts+"\n");
			
			HashMap<Double, Double> score2pvalue = new HashMap<Double, Double>();
			for (int i=0;i< scores.size();i++) {
			
				double score = scores.get(i);
			
			    // pvalue: fraction of random samples scoring equal or higher
				double pvalue = cumulativeCount/(double) sumAllCounts;
			
				cumulativeCount -= scoreDistribution.get(score);
				score2pvalue.put(score, pvalue);
			
			}
			
			for (double printScore : scores){
				
				out.write(printScore + "-");
				out.write(String.format("%.5e",score2pvalue.get(printScore)));
				out.write("\n");
			}
			
			long storingTime  = (System.currentTimeMillis()-start)/1000;
			
			System.out.println("computation: "+computationTime);
			System.out.println("storing: "+storingTime);
				
		}
						
		out.close();
		
	}
	
	/**
	 * Draws random terms, cleaning up the association after each draw,
	 * until the requested number of terms is reached.
	 * 
	 * @param howMany
	 * @param drawTermsFromHere
	 * @return
	 */
	private static ArrayList<Term> getRandomTerms(int howMany, ArrayList<Term> drawTermsFromHere) {
		
		ArrayList<Term> randomTerms = new ArrayList<Term>(howMany);
		while (randomTerms.size() < howMany){
		
			// draw random HPO term index
			int randomIndex = random.nextInt(drawTermsFromHere.size());
			randomTerms.add(drawTermsFromHere.get(randomIndex));
			
			// The cleaned list replaces the old one, so a draw may leave the size unchanged and
			// the loop draws again; an empty source list makes nextInt throw
			// IllegalArgumentException.
			randomTerms = HPOutils.cleanUpAssociation(randomTerms);
			
		}
		
		return randomTerms;
	}
	
	/**
	 * Math.rint rounds to the nearest integer and breaks exact ties toward the even one, so a
	 * d*fact of exactly 2.5 yields 2/fact.
	 */
	public static double round(double d, double fact){
		//TODO: why not d*fact+0.5d?
		return Math.rint(d*fact)/fact;
	}

}
