/*
 * Samples, for each disease in the Smith syndrome list, how one object-similarity measure scores
 * 100000 random term sets against that disease's organ-associated terms, and writes each rounded
 * score with its empirical p-value. main loads the ontology and annotations, sets up 15 object
 * measures, and reads the syndromes. It then starts one worker thread per measure, in two batches.
 * Each worker (startThreadForNumTermsAndMethod) draws its own random term sets through
 * getRandomTerms and writes one output file. The second batch starts only after every first-batch
 * worker has marked itself done in a shared status array.
 */
package valrono.benchmark;

import hpo.DiseaseEntry;
import hpo.DiseaseId;
import hpo.HPOutils;
import hpo.SimulatePatients;
import hpo.Syndrome;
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
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicIntegerArray;

import ontologizer.go.Term;

/**
 * 
 * Samples raw score distributions for the Smith diseases
 * against sets of randomly drawn terms.
 * 
 *
 */
public class SampleScoreDistributionSmithDiseases {
	
	/**
	 * Number of random term sets each worker draws, and so the total count behind every disease's
	 * score distribution.
	 */
	private final static int numRandomizations = 100000;
	
	private final static Random random = new Random();
	private static final String outFolder = "/home/user/tmp/rawScoreDistributionsSmith/";
	
	public static void main(String[] args) throws IOException {
		// Seeded from the clock, so each run draws different random term sets.
		random.setSeed(System.currentTimeMillis());
		
		// These setters configure the parse on the next lines, so they have to come before
		// parseOntoAndAssociation.
		HPOutils.setMinimalNumberOfTerms(1);
		HPOutils.setOboFile("/home/user/tmp/human-phenotype-ontology.obo");
		HPOutils.setMim2termFile("/home/user/tmp/smithAnnotFile.new");
		
		HPOutils.parseOntoAndAssociation();
		
		ArrayList<Term> terms = new ArrayList<Term>();
		// The terms of the organ abnormality subgraph form the pool that random terms are drawn
		// from.
		for (Term t: HPOutils.organAbnormalitySubgraph)
			terms.add(t);
		
		ArrayList<ConceptSimilarityMeasure> conceptSimMeasures = new ArrayList<ConceptSimilarityMeasure>();
		System.out.println("start setting up similarity measures");
		boolean doPrecompute = true;
		ResnikSimilarity resnik = new ResnikSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.term2informationContent);
		LinSimilarity lin = new LinSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.term2informationContent);
		JiangSimilarity jiang = new JiangSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.term2informationContent);
		conceptSimMeasures.add(resnik);
		conceptSimMeasures.add(jiang);
		conceptSimMeasures.add(lin);
		
		// Runs before any object measure is built from these concept measures.
		if (doPrecompute)
			SimulatePatients.precomputeThreaded(conceptSimMeasures);
		
		boolean[] flags = {true, false};
		
		ArrayList<ObjectSimilarity> objectSimMeasures = new ArrayList<ObjectSimilarity>();
		// Three concept measures, each with four symmetric/grasm combinations, give 12
		// information-content measures at indices 0–11, in the order Resnik, Jiang, Lin. The three
		// measures added below take indices 12–14.
		for (ConceptSimilarityMeasure conceptSimilarity: conceptSimMeasures) {
			
			System.out.println(conceptSimilarity.getName());
			for (boolean symmetric: flags)
				for (boolean grasm: flags) {
					ObjectSimilarity oSim = new InformationContentObjectSimilarity(conceptSimilarity, symmetric, grasm);
					objectSimMeasures.add(oSim);
				}
		}		
		objectSimMeasures.add(new TermOverlapSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.organAbnormalitySubgraphSlim, false));
		objectSimMeasures.add(new SimpleFeatureVectorSimilarity());
		objectSimMeasures.add(new TermOverlapSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.organAbnormalitySubgraphSlim, true));
		
		for (int i=0; i<objectSimMeasures.size(); i++)
			System.out.println(i + " -> " + objectSimMeasures.get(i).getName() + " (" + objectSimMeasures.get(i).getParameters() + ")");
		
		System.out.println("number of object similarity measures: " + objectSimMeasures.size());
		
		System.out.println("draw random terms");
		
		int randomized = 0;

		final ArrayList<Syndrome> allSyndromes = SimulatePatients.readSyndromes("/nfs/user/workspace/phenomizer_manuscript/smith/Disease2OMIM.txt", "/nfs/user/workspace/phenomizer_manuscript/smith/SmithFrequencies.txt");
		
		int [] numRandomTermsOptions = { 1 };
		
		for (final int numRandomTerms: numRandomTermsOptions) {
		// measure indices are run in two batches, the second one starts after the first has finished
		final int []firstBatch = {0, 1, 2, 3, 4, 5, 6};
		// The two batches hold 7 and 8 indices, which together cover all 15 measures, 0–14, once
		// each.
		final int []secondBatch = {7, 8, 9, 10, 11, 12, 13, 14};
		// One slot per first-batch thread, indexed by its position in firstBatch; a thread sets
		// its slot to 1 when its run ends.
		final AtomicIntegerArray threadStatus = new AtomicIntegerArray(firstBatch.length);
		
			for (int i1=0; i1<firstBatch.length; i1++) {
			final int myid = i1;
			final int methodId = firstBatch[i1];
			final ObjectSimilarity objectSim = objectSimMeasures.get(methodId);
			
			new Thread() {
				public void run() {
					try {
						// randomized is passed by value, so every worker starts its own count at 0
						// and draws its own numRandomizations samples.
						startThreadForNumTermsAndMethod(terms, objectSim, randomized, allSyndromes, numRandomTerms);
					} catch (IOException e) {
						e.printStackTrace();
					}
					System.out.println("process " + myid + " done ...");
					threadStatus.set(myid, 1);
				}
			}.start();
		}
			

			
		// Polls every 2 seconds until all slots read 1, which holds back the second batch until
		// the first has finished.
		boolean threadsAreRunning = true;
		while(threadsAreRunning) {
			boolean allDone = true;
			for (int i=0; i<threadStatus.length(); i++)
				allDone = allDone && threadStatus.get(i) == 1;
			try {
				Thread.sleep(2000);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			threadsAreRunning = !allDone;
		}
		
		
		// These threads are not tracked, so main returns while they are still running; the JVM
		// keeps running until they finish, since they are not daemon threads.
		for (int i2=0; i2<secondBatch.length; i2++) {
		
			final int myid = i2;
			final int methodId = secondBatch[i2];
			final ObjectSimilarity objectSim = objectSimMeasures.get(methodId);
			
			new Thread() {
				public void run() {
					try {
						startThreadForNumTermsAndMethod(terms, objectSim, randomized, allSyndromes, numRandomTerms);
					} catch (IOException e) {
						e.printStackTrace();
					}
					System.out.println("process " + myid + " done ...");
				}
			}.start();
		}
		}
		
	}
	

	
	/**
	 * Draws all random term sets first, then scores every set against each syndrome's disease
	 * entry. It writes a header line for each disease, followed by one "score-pvalue" line per
	 * distinct rounded score, in ascending order.
	 */
	private static void startThreadForNumTermsAndMethod(ArrayList<Term> terms, ObjectSimilarity objectSim, int randomized, ArrayList<Syndrome> allSyndromes, int numRandomTerms) throws IOException {
		
		System.out.println("parameters: ");
		System.out.println("number random terms: " + numRandomTerms);
		
		ArrayList<ArrayList<Term>> allRandomTerms = new ArrayList<ArrayList<Term>>();
		while(randomized < numRandomizations) {
			ArrayList<Term> randomTerms = getRandomTerms(numRandomTerms, terms);
			allRandomTerms.add(randomTerms);
			randomized++;
		}
		
		System.out.println("selected similarity measures is : " + objectSim.getName() + " " + objectSim.getParameters());
		// One output file per measure, its parameters and the number of random terms.
		try (BufferedWriter out = new BufferedWriter(new FileWriter(outFolder + objectSim.getName() + "_" + objectSim.getParameters() + "_" + numRandomTerms + ".out"))) {
		
			int idx = 0;
			for (Syndrome s: allSyndromes) {
				DiseaseId diseaseId = s.getSyndromeDiseaseId();
			
				System.out.println((++idx) + " of " + HPOutils.diseaseId2entry.keySet().size());
				DiseaseEntry entry = HPOutils.diseaseId2entry.get(diseaseId);
			
				final ArrayList<Term> termsOfOmimEntry = entry.getOrganAssociatedTerms();
				// Diseases without organ-associated terms are skipped and get no block in the
				// file.
				if (termsOfOmimEntry.size() < 1) continue;
			
				HashMap<Double, Integer> scoreDistribution = new HashMap<Double, Integer>();
				System.out.println("MIM: " + diseaseId + " -> " + termsOfOmimEntry.size());
			
				long start = System.currentTimeMillis();			
				for (ArrayList<Term> randomT: allRandomTerms) {
					double score = objectSim.computeObjectSimilarity(randomT, termsOfOmimEntry);
					// Rounding to three decimals lets nearly equal scores share one bin, for
					// example 0.12345 becomes 0.123.
					score = round(score, 1000);
				
					int count = 1;
					if (scoreDistribution.containsKey(score))
						count += scoreDistribution.get(score);
					scoreDistribution.put(score, count);
				}

				// Integer division gives whole seconds, truncated.
				long computationTime = (System.currentTimeMillis()-start)/1000;
			
				start = System.currentTimeMillis();
				// Each sample adds exactly 1 to one bin, so this sum equals the number of random
				// term sets.
				int sumAllCounts = 0;
				for (int countForScore: scoreDistribution.values())
					sumAllCounts += countForScore;
			
				ArrayList<Double> scores = new ArrayList<Double>(scoreDistribution.keySet());
				Collections.sort(scores);
			
				int cumulativeCount = sumAllCounts;

				out.write(">" + diseaseId + "_" + sumAllCounts + "\n");
			
				HashMap<Double, Double> score2pvalue = new HashMap<Double, Double>();
			
				// p-value of a score: fraction of random samples scoring at least as high
				for (int i=0; i<scores.size(); i++) {
					double score = scores.get(i);
					// cumulativeCount still includes the current score's bin, so the lowest score
					// gets p = 1. For bins 0.1→3 and 0.5→1, with a total of 4: p(0.1) = 4/4 = 1,
					// then 4 − 3 = 1 remains, so p(0.5) = 1/4 = 0.25.
					double pvalue = (double)cumulativeCount/(double)sumAllCounts;
					cumulativeCount -= scoreDistribution.get(score);
				
					score2pvalue.put(score, pvalue);
				}
			
				for (double printScore: scores) {
					out.write(printScore + "-");
					// The p-value is written in scientific notation with five decimals, after a
					// dash that follows the score.
					out.write(String.format("%.5e", score2pvalue.get(printScore)));
					out.write("\n");
				}
			
				long storingTime = (System.currentTimeMillis()-start)/1000;
				System.out.println("computation: " + computationTime);
				System.out.println("storing: " + storingTime);
			}
		
		}
	}
	
	
	/**
	 * Draws random terms from the given list until the cleaned up set has the requested size.
	 * 
	 * @param howMany
	 * @param drawTermsFromHere
	 * @return
	 */
	private static ArrayList<Term> getRandomTerms(int howMany, ArrayList<Term> drawTermsFromHere) {
		
		ArrayList<Term> randomTerms = new ArrayList<Term>(howMany);
		
		// The size is checked against the list that cleanUpAssociation returns, so a draw that
		// does not make that list longer just leads to another draw.
		while (randomTerms.size() < howMany) {
			int randomIndex = random.nextInt(drawTermsFromHere.size());
			randomTerms.add(drawTermsFromHere.get(randomIndex));
			randomTerms = HPOutils.cleanUpAssociation(randomTerms);
		}
		
		return randomTerms;
	}

	
	public static double round(double d, double fact) {
		  // Math.rint rounds to the nearest integer, with ties going to the even one, before
		  // scaling back. For example, d = 0.4565 with fact 1000 gives 456.5, which rounds to 456
		  // and returns 0.456.
		  return Math.rint(d * fact) / fact;
	}
}
