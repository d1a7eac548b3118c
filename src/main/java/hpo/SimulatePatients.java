/*
 * Simulates patients for a set of syndromes and measures how high each patient's true disease
 * ranks among all annotated diseases under several similarity measures. main loads the ontology
 * and annotations, reads the syndromes, builds the shared measure list and starts one thread per
 * syndrome index. Each thread runs doSimulation, which generates patients, calls rankOmim for
 * every measure and ranking mode, and writes one semicolon-separated line per combination. The
 * static measure list and both score-distribution containers are shared by all threads, so
 * getAllSimilarityMeasures must fill them before any thread starts. readSyndromes must fill
 * syndromeOmims before rankOmim uses it to pick a container.
 */
package hpo;

import hpo.similarity.concepts.ConceptSimilarityMeasure;
import hpo.similarity.concepts.JiangSimilarity;
import hpo.similarity.concepts.LinSimilarity;
import hpo.similarity.concepts.ResnikSimilarity;
import hpo.similarity.objects.InformationContentObjectSimilarity;
import hpo.similarity.objects.ObjectSimilarity;
import hpo.similarity.objects.SimpleFeatureVectorSimilarity;
import hpo.similarity.objects.TermOverlapSimilarity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ontologizer.go.Term;

public class SimulatePatients {
	public static final String disease2omimFile = "/nfs/user/workspace/phenomizer_manuscript/smith/Disease2OMIM.txt";
	public static final String frequenciesFile = "/nfs/user/workspace/phenomizer_manuscript/smith/SmithFrequencies.txt";
	/**
	 * Captures each seven-digit HPO identifier in the term-ID column; a cell holding several IDs
	 * yields one feature per match.
	 */
	private static final Pattern hpoPattern = Pattern.compile("(HP:\\d{7})");

	/**
	 * Filled once by getAllSimilarityMeasures with 15 measures: three concept measures in four
	 * symmetric/grasm variants each, two term-overlap variants and one feature-vector measure.
	 * Only read afterwards.
	 */
	private static final ArrayList<ObjectSimilarity> objectSimMeasures = new ArrayList<ObjectSimilarity>();

	private static final int numberOfPatients = 100;

	private static boolean verboseScoreDistributionsParsing = true;
	/**
	 * Serves diseases outside syndromeOmims; scoreDistributionContainerSmith and its own folder
	 * serve the simulated syndromes' diseases.
	 */
	private static ScoreDistributionContainer scoreDistributionContainer = new ScoreDistributionContainer(verboseScoreDistributionsParsing);
	private static ScoreDistributionContainer scoreDistributionContainerSmith = new ScoreDistributionContainer(verboseScoreDistributionsParsing);
	private static String scoreDistributionFolder = "/nfs/user/hpo/scoreDistribution/rawScoreDistributions/";
	private static String scoreDistributionFolderSmith = "/home/user/tmp/rawScoreDistributionsSmith/";

	/**
	 * IDs of every syndrome read by readSyndromes; rankOmim checks each candidate disease against
	 * it to choose the distribution container and folder.
	 */
	public static HashSet<DiseaseId> syndromeOmims = new HashSet<DiseaseId>();

	private static boolean doPrecomputeSimilarityMeasures = true;

	public static void main(String[] args) throws IOException {
		HPOutils.setOboFile("/home/user/tmp/human-phenotype-ontology.obo");
		HPOutils.setMim2termFile("/home/user/tmp/annotFile.new");

		HPOutils.parseOntoAndAssociation();
		final ArrayList<Syndrome> allSyndromes = readSyndromes(disease2omimFile, frequenciesFile);

		for (Syndrome s : allSyndromes) {
			System.out.println(s.getSyndromeName());
		}

		System.out.println("got: " + allSyndromes.size() + " syndromes");

		getAllSimilarityMeasures();

		// Indices 0 to 43 must all exist in allSyndromes. main returns at once, and the JVM keeps
		// running until these non-daemon threads finish.
		for (int i = 0; i < 44; i++) {
			final int syndromeNumber = i;
			Thread thread = new Thread() {
				@Override
				public void run() {
					// Each thread writes its own result file named by its syndrome index, so
					// no writer is shared between threads.
					try (BufferedWriter out = new BufferedWriter(new FileWriter("/nfs/user/hpo/patientSim/result." + syndromeNumber))) {

						Syndrome syndrome = allSyndromes.get(syndromeNumber);
						System.out.println("using syndrome: " + syndromeNumber + " = " + syndrome);
						doSimulation(syndrome,out,syndromeNumber);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * Produces 100 patients, each in 4 up-mapping/noise combinations, each scored by 15 measures
	 * in 2 ranking modes: 12000 lines per syndrome. One generated patient is reused for every
	 * measure so the measures are compared on identical input.
	 */
	private static void doSimulation(Syndrome s, BufferedWriter out, int syndromeNumber) throws IOException {
		boolean[] upMappingBools = {true, false};
		boolean[] addNoiseBools= {true, false};

		boolean[] usePvalueForRank = {true, false};

		for (int i = 0; i < numberOfPatients; i++) {
			System.out.println("syndrome:" + syndromeNumber + " patient: " + i);
			for (boolean mapTermsUp : upMappingBools) {
				for (boolean addNoise : addNoiseBools) {
					// Asks for at least 4 sampled terms before up-mapping and noise are applied.
					ArrayList<Term> patientsFeatures = s.generatePatient(mapTermsUp, addNoise, 4);

					for (ObjectSimilarity similarityMeasure : objectSimMeasures) {
						for (boolean doRankByPvalue : usePvalueForRank) {
							double rank = rankOmim(patientsFeatures, s, similarityMeasure, doRankByPvalue);
							StringBuffer buff = new StringBuffer();

							buff.append(s.getSyndromeName() + ";");
							buff.append(s.getSyndromeDiseaseId() + ";");
							buff.append(bool2string(mapTermsUp) + ";");
							buff.append(bool2string(addNoise) + ";");
							buff.append(patientsFeatures.size() + ";");

							// Both term-overlap variants report the same name, so the parameter
							// string is used to tag the normalized one and keep them apart in the
							// output.
							if (similarityMeasure.getName().startsWith("TermOver")) {
								if (similarityMeasure.getParameters().toUpperCase().startsWith("TRUE")) {
									buff.append(similarityMeasure.getName() + "_normalized");
								} else {
									buff.append(similarityMeasure.getName());
								}
							} else {
								buff.append(similarityMeasure.getName());
							}

							buff.append(";");
							buff.append(bool2string(similarityMeasure.isGrasm()));
							buff.append(";");
							buff.append(bool2string(similarityMeasure.isSymmetric()));
							buff.append(";");
							buff.append(bool2string(doRankByPvalue));
							buff.append(";");
							buff.append(rank);
							buff.append(";");
							buff.append(patientsFeatures + "\n");
							out.write(buff.toString());
						}
					}
				}
			}
		}
	}

	private static String bool2string(boolean bool) {
		if (bool) {
			return "T";
		} else {
			return "F";
		}
	}

	/**
	 * Scores the patient against every disease that has organ terms, converts each score to a
	 * p-value, sorts, and returns the 1-based rank of the syndrome's own disease. Ties share a
	 * competition rank, and the method returns the midpoint of the tied block, so the result can
	 * be fractional.
	 */
	private static double rankOmim(ArrayList<Term> featuresOfPatient, Syndrome syndrome, ObjectSimilarity objectSimilarity, final boolean doRankByPvalue ) {
		ArrayList<ResultObject> results = new ArrayList<ResultObject>();

		for (DiseaseId diseaseId : HPOutils.diseasesWithMinNumTerms) {
			DiseaseEntry currentOmimEntry = HPOutils.diseaseId2entry.get(diseaseId);
			ArrayList<Term> termsDbEntry = currentOmimEntry.getOrganAssociatedTerms();

			// Diseases without organ terms get no score and take no rank.
			if( termsDbEntry.size()<1 ) {
				continue;
			}

			double score = objectSimilarity.computeObjectSimilarity(featuresOfPatient, termsDbEntry);
			// A NaN score would make the comparator's ordering inconsistent, so the run is aborted
			// instead.
			if (Double.isNaN(score)) {
				throw new RuntimeException("score was NAN: " + featuresOfPatient + " <-> "+ termsDbEntry);
			}

			ScoreDistribution scoreDist;
			if (syndromeOmims.contains(diseaseId)) {
				// Distributions for a query size that getAllSimilarityMeasures did not pre-parse
				// are parsed here on first use.
				if (!scoreDistributionContainerSmith.didParseDistributions(objectSimilarity.getName(), objectSimilarity.isSymmetric(), objectSimilarity.isGrasm(), featuresOfPatient.size())) {
					scoreDistributionContainerSmith.parseDistributions(objectSimilarity.getName(), objectSimilarity.isSymmetric(), objectSimilarity.isGrasm(), featuresOfPatient.size(), scoreDistributionFolderSmith);
				}
				scoreDist = scoreDistributionContainerSmith.getDistribution(objectSimilarity.getName(), diseaseId+ "", featuresOfPatient.size(), objectSimilarity.isSymmetric(), objectSimilarity.isGrasm(), scoreDistributionFolderSmith);
			} else {
				if (!scoreDistributionContainer.didParseDistributions(objectSimilarity.getName(), objectSimilarity.isSymmetric(), objectSimilarity.isGrasm(), featuresOfPatient.size())) {
					scoreDistributionContainer.parseDistributions(objectSimilarity.getName(), objectSimilarity.isSymmetric(), objectSimilarity.isGrasm(), featuresOfPatient.size(), scoreDistributionFolder);
				}
				scoreDist = scoreDistributionContainer.getDistribution(objectSimilarity.getName(), diseaseId + "", featuresOfPatient.size(), objectSimilarity.isSymmetric(), objectSimilarity.isGrasm(), scoreDistributionFolder);
			}
			double rawPvalue = scoreDist.getPvalue(score, 1000.0);
			ResultObject result = new ResultObject(score,rawPvalue,diseaseId.toString());
			results.add(result);	
		}

		// In p-value mode, the lower p-value comes first and a higher score breaks ties; otherwise
		// the higher score comes first. Example: (p 0.01, s 2.0), then (p 0.01, s 1.5), then (p
		// 0.05, s 3.0).
		Collections.sort(results,new Comparator<ResultObject>() {

			@Override
			public int compare(ResultObject o1, ResultObject o2) {
				if (doRankByPvalue) {
					if (o1.getRawPvalue() < o2.getRawPvalue()) {
						return -1;
					} else if (o1.getRawPvalue() > o2.getRawPvalue()) {
						return 1;
					}
				}
				if (o1.getScore() < o2.getScore()) {
					return 1;
				} else if (o1.getScore() > o2.getScore()) {
					return -1;
				} else {
					return 0;
				}
			}
		});

		// Competition ranking: on a new value, rank advances by one plus the number of entries
		// tied at the previous rank. Scores 5, 5, 4 get ranks 1, 1, 3.
		int rank = 0;
		int numberOtherResultsOnRank = 0;
		double previousPvalue = -1;
		double previousScore = -1;
		int rankOfSearchedOmim = -1;
		HashMap<Integer, ArrayList<ResultObject>> rank2results = new HashMap<Integer, ArrayList<ResultObject>>();
		for (int i = 0; i < results.size(); i++) {
			ResultObject result = results.get(i);
			double pvalue = result.getRawPvalue();
			double score = result.getScore();
			boolean isSameAsPrevious = false;
			if (doRankByPvalue) {
				// A tie in p-value mode needs both keys equal, matching the comparator's sort
				// order.
				isSameAsPrevious = pvalue == previousPvalue && score == previousScore;
			} else {
				isSameAsPrevious = score == previousScore;
			}
			if (isSameAsPrevious) {
				numberOtherResultsOnRank++;
			} else {			
				rank += numberOtherResultsOnRank + 1;
				numberOtherResultsOnRank = 0;
			}

			ArrayList<ResultObject> resultsOnRank;
			if (rank2results.containsKey(rank)) {
				resultsOnRank = rank2results.get(rank);
			} else {
				resultsOnRank = new ArrayList<ResultObject>();
			}
			resultsOnRank.add(result);
			rank2results.put(rank, resultsOnRank);

			// ResultObject stores the disease ID as a string, so the syndrome's ID is compared in
			// string form.
			if (result.getDiseaseIdString().equals(syndrome.getSyndromeDiseaseId().toString())) {
				rankOfSearchedOmim = rank;
			}

			previousPvalue = pvalue;
			previousScore = score;
		}

		// tied results share a rank; report the middle position of the tie
		ArrayList<ResultObject> resultsOnRank = rank2results.get(rankOfSearchedOmim);
		// Example: if the disease shares rank 3 with two others, numberOnRank is 3 and the result
		// is 3 + (3 - 1) / 2 = 4.0, the middle of positions 3, 4 and 5.
		if (resultsOnRank.size() == 1) {
			return rankOfSearchedOmim;
		} else {
			int numberOnRank = resultsOnRank.size();
			return rankOfSearchedOmim + (numberOnRank - 1)/2.0;
		}
	}

	/**
	 * Concept measures are precomputed before being wrapped, so their score tables are ready
	 * before any object measure uses them. Distributions for query sizes 1 to 10 are then parsed
	 * into both containers, so the worker threads usually find them already loaded.
	 */
	private static void getAllSimilarityMeasures() {
		System.out.println("get all similarity-measures.");
		ArrayList<ConceptSimilarityMeasure> conceptSimMeasures = new ArrayList<ConceptSimilarityMeasure>();
		conceptSimMeasures.add(new ResnikSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.term2informationContent));
		conceptSimMeasures.add(new LinSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.term2informationContent));
		conceptSimMeasures.add(new JiangSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.term2informationContent));
		if (doPrecomputeSimilarityMeasures) {
			// Runs the precomputation in parallel and returns only after every concept measure has
			// finished.
			precomputeThreaded(conceptSimMeasures);
		}
		boolean[] trueFalse = {true,false};

		for (ConceptSimilarityMeasure conceptSimilarity : conceptSimMeasures) {
			System.out.println(conceptSimilarity.getName());
			for (boolean symmetric : trueFalse) {
				for (boolean grasm: trueFalse) {
					// Wraps each concept measure in all four symmetric/grasm combinations.
					ObjectSimilarity oSim = new InformationContentObjectSimilarity(conceptSimilarity,symmetric,grasm);				
					objectSimMeasures.add(oSim);
				}
			}
		}
		// The two term-overlap measures differ only in the final flag.
		objectSimMeasures.add(new TermOverlapSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.organAbnormalitySubgraphSlim, false));			
		objectSimMeasures.add(new TermOverlapSimilarity(HPOutils.organAbnormalitySubgraph, HPOutils.organAbnormalitySubgraphSlim, true));
		objectSimMeasures.add(new SimpleFeatureVectorSimilarity());
		System.out.println("pre-parse all score-distributions");
		for (ObjectSimilarity similarityMeasure : objectSimMeasures) {
			for (int i = 1; i <= 10; i++) {
				scoreDistributionContainer.parseDistributions(similarityMeasure.getName(), similarityMeasure.isSymmetric(), similarityMeasure.isGrasm(), i, scoreDistributionFolder);
				scoreDistributionContainerSmith.parseDistributions(similarityMeasure.getName(), similarityMeasure.isSymmetric(), similarityMeasure.isGrasm(), i, scoreDistributionFolderSmith);
			}
		}

		scoreDistributionContainer.setMaxNumberQueryTerms(10);
		scoreDistributionContainerSmith.setMaxNumberQueryTerms(10);
		System.out.println("...done");
	}

	/**
	 * Starts one thread per concept measure to compute its plain and grasm score tables. The
	 * caller then polls the shared flag array until every thread has set its entry, so it returns
	 * only after all measures are ready.
	 */
	public static void precomputeThreaded(	final ArrayList<ConceptSimilarityMeasure> conceptSimMeasures) {
		int size = conceptSimMeasures.size();
		final AtomicIntegerArray threadStatus = new AtomicIntegerArray(size);
		for (int i = 0; i < size; i++) {
			final int myid = i;
			Thread thread = new Thread() {
				@Override
				public void run() {
					ConceptSimilarityMeasure conceptSimilarity = conceptSimMeasures.get(myid);
					conceptSimilarity.doPrecomputeScores();
					conceptSimilarity.doPrecomputeGrasmScores();
					System.out.println("process " + myid + " done ...");
					threadStatus.set(myid, 1);
				}
			};
			thread.start();
		}
		boolean allReady = false;
		// Each pass ANDs all flags and then sleeps one second, including on the pass that finds
		// them all set.
		while(!allReady) {
			allReady = true;
			for (int i = 0; i < size; i++) {
				allReady = allReady && threadStatus.get(i) == 1;
			}

			try {Thread.sleep(1000);
			} catch (InterruptedException e) {e.printStackTrace();}
		}
	}


	/**
	 * Reads the first file as tab-separated name and numeric OMIM ID, skipping lines that start
	 * with '#'. Each row of the second file gives a name, term text, term IDs and, in column 4, a
	 * frequency. Rows of one syndrome must be consecutive, because a change of name closes the
	 * current syndrome. Adds every finished syndrome's ID to syndromeOmims as it goes.
	 */
	public static ArrayList<Syndrome> readSyndromes(String disease2omimFile, String freqFile) throws IOException {
		HashMap<String,Integer> name2omim = new HashMap<String, Integer>();
		BufferedReader in = new BufferedReader(new FileReader(disease2omimFile));

		String line = null;
		while ((line = in.readLine()) != null) {
			if (line.startsWith("#")) {
				continue;
			}
			String[] lineSplit = line.split("\t");
			String name = lineSplit[0];
			int omim = Integer.parseInt(lineSplit[1]);
			// If a name appears twice, the later ID replaces the earlier one.
			name2omim.put(name, omim);
		}
		in.close();
		System.out.println("parsed "  + name2omim.size() + " omim entries");

		in = new BufferedReader(new FileReader(freqFile));
		line = null;
		Syndrome currentSyndrom = null;

		ArrayList<Syndrome> allSyndromes = new ArrayList<Syndrome>();
		while ((line = in.readLine()) != null) {
			String[] spl = line.split("\t");

			String omimName = spl[0];
			// Rows whose name has no OMIM mapping are reported and dropped.
			if (!name2omim.containsKey(omimName)) {
				System.out.println("INVALID: " + omimName);
				continue;
			}
			int omimId = name2omim.get(omimName);
			DiseaseId diseaseId = new DiseaseId(DiseaseId.DiseaseDatabase.OMIM,omimId + "");

			if (currentSyndrom == null) {
				currentSyndrom = new Syndrome(omimName, diseaseId);
			}
			// A name that comes back after other names starts a separate Syndrome entry rather
			// than extending the earlier one.
			if (!currentSyndrom.getSyndromeName().equals(omimName)) {
				allSyndromes.add(currentSyndrom);
				syndromeOmims.add(currentSyndrom.getSyndromeDiseaseId());
				currentSyndrom = new Syndrome(omimName, diseaseId);
			}

			String termNames = spl[1];
			boolean onlyFemale = false;
			boolean onlyMale = false;
			// A "Male:" or "Female:" prefix marks a sex-restricted feature; generatePatient skips
			// it for patients of the other sex.
			if (termNames.startsWith("Male:")) {
				onlyMale = true;
				termNames = termNames.replace("Male: ", "");
			} else if (termNames.startsWith("Female:")) {
				onlyFemale = true;
				termNames = termNames.replace("Female: ", "");
			}
			String termIds = spl[2];
			// Frequency in column 4; generatePatient compares it with a uniform draw in [0, 1), so
			// it acts as a probability.
			double freq = Double.parseDouble(spl[4]);
			
			Matcher matcher = hpoPattern.matcher(termIds);
			while (matcher.find()) {
				String hpoId = matcher.group();
				Term t = HPOutils.organAbnormalitySubgraph.getTerm(hpoId);
				// IDs not in the organ abnormality subgraph are reported and dropped.
				if (t == null) {
					System.err.println("not found term: " + hpoId);
					continue;
				}
				FeatureWithFrequency feature = new FeatureWithFrequency(t,freq,onlyMale,onlyFemale);
				currentSyndrom.addFeature(feature);
			}
		}
		in.close();
		// The last syndrome is never closed by a name change, so it is added after the loop.
		allSyndromes.add(currentSyndrom);
		syndromeOmims.add(currentSyndrom.getSyndromeDiseaseId());
		return allSyndromes;
	}
}
