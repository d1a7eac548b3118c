/*
 * Ranks patients by how closely their phenotype annotations match a list of query terms from an
 * HPO ontology. Each patient's terms are spread to all of their ancestors to count patients per
 * term, and these counts, set against the root's count, give each term an information content that
 * is written to term2IC.txt. That IC map drives a Resnik-based object similarity, which scores the
 * query against each patient's term list, and results.txt lists patients from highest to lowest
 * score. Each step uses the output of the step before it.
 */
package valrono.ngs;

import hpo.similarity.SimilarityUtilities;
import hpo.similarity.concepts.ResnikSimilarity;
import hpo.similarity.objects.InformationContentObjectSimilarity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import ontologizer.go.OBOParser;
import ontologizer.go.OBOParserException;
import ontologizer.go.Ontology;
import ontologizer.go.Term;
import ontologizer.go.TermContainer;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import sonumina.math.graph.SlimDirectedGraphView;

public class PhenomizePatients
{
	public static void main(String[] args) throws ParseException, IOException
	{
		CommandLineParser commandLineParser = new BasicParser();
		Options options = new Options();
		options.addOption("d", true, "Complete path to the data. Folder must containt hp.obo and annotations.txt");
		options.addOption("q", true, "Query terms in the format 'HP:0000123,HP:0000124,HP:0000125'");
		options.addOption("o", true, "Outfile.");
		Option help = new Option("h", "help", false, "print this (help-)message");
		options.addOption(help);

		CommandLine commandLine = commandLineParser.parse(options, args);
		HelpFormatter formatter = new HelpFormatter();

		// Help is printed and the run ends before any required option is checked.
		if (commandLine.hasOption(help.getOpt()) || commandLine.hasOption(help.getLongOpt()))
		{
			formatter.printHelp(PhenomizePatients.class.getSimpleName(), options);
			return;
		}
		else
		{
			String dataPath = getOption("d", commandLine);
			String queryTerms = getOption("q", commandLine);
			String outFolderStr = getOption("o", commandLine);

			// All three options are required, and the check depends on getOption returning null
			// for an option that is absent.
			if( (dataPath == null) || (outFolderStr == null) || (queryTerms == null) )
			{
				formatter.printHelp(PhenomizePatients.class.getSimpleName(), options);
				throw new IllegalArgumentException("One of the required parameters is missing!!");
			}

			File dataPathFile = new File(dataPath);
			if( ! dataPathFile.exists() || !dataPathFile.isDirectory())
			{
				throw new IllegalArgumentException("Invalid path to data-directory (option -d)!! Must be a folder and must exist!!");
			}

			// The input file names inside the data folder are fixed, and the output folder is not
			// checked, so a missing folder shows up as an IOException from FileWriter.
			String oboFile = dataPathFile.getAbsolutePath() + File.separatorChar + "hp.obo";
			String patient2termFile = dataPathFile.getAbsolutePath() + File.separatorChar + "annotations.txt";

			/**
			 * Ouputfiles
			 */
			File outFileIC = new File(outFolderStr + File.separatorChar + "term2IC.txt");
			File outFileResults = new File(outFolderStr + File.separatorChar + "results.txt");


			/*
			 * Parse the ontology
			 */
			Ontology onto = parseOntology(oboFile);
			// The slim graph view is used only for the ancestor lookups in getTerm2Patients.
			SlimDirectedGraphView<Term> ontoSlim = onto.getSlimGraphView();

			/*
			 * Now parse the patient annotation file and map terms to patients
			 */
			HashMap<String, ArrayList<Term>> patient2terms = parsePatients(patient2termFile, onto);

			HashMap<Term, HashSet<String>> term2patients = getTerm2Patients(patient2terms, ontoSlim);

			/*
			 * now set up the IC
			 */
			HashMap<Term, Double> term2ic = setUpIc(patient2terms, term2patients, onto);
			// Writes one line per term with ID, name and IC, in HashMap order, so the order of
			// lines is not fixed.
			BufferedWriter outIc = new BufferedWriter(new FileWriter(outFileIC));
			for(Term t : term2ic.keySet())
			{
				outIc.write(t.getIDAsString() + "\t" + t.getName() + "\t" + term2ic.get(t) + "\n");
			}
			outIc.close();

			/*
			 *  set up the Resnik-based object similarity
			 */
			InformationContentObjectSimilarity resnikSimilarity = new InformationContentObjectSimilarity(new ResnikSimilarity(onto, term2ic), true,false);

			/*
			 * Set up the query terms
			 */
			ArrayList<Term> query = new ArrayList<Term>();
			for(String s : queryTerms.split(","))
			{
				// Query IDs that can't be resolved are reported and skipped, and the run stops
				// only if none of them resolves. IDs are split on commas alone, so any surrounding
				// spaces stay part of the ID.
				Term annotatedTerm = onto.getTermIncludingAlternatives(s);
				if (annotatedTerm == null)
				{
					System.err.println("  could not parse term from query element:" + s);
					continue;
				}
				query.add(annotatedTerm);
			}
			
			/**
			 * Check for empy query
			 */
			if(query.size() < 1)
			{
				throw new IllegalArgumentException("Invalid query. Could not find a single term...");
			}

			HashMap<String, Double> patient2sim = new HashMap<String, Double>();
			for(String patient : patient2terms.keySet())
			{
				// Term pairs are scored with the IC map built above, fallback values included.
				// Only patients with at least one resolvable term are in patient2terms, so only
				// they get scored and listed.
				double sim = resnikSimilarity.computeObjectSimilarity(query, patient2terms.get(patient));
				patient2sim.put(patient , sim);
			}

			ArrayList<String> patients = new ArrayList<String>(patient2sim.keySet());
			// Sorts by descending score, and because Collections.sort is stable, tied patients
			// keep their HashMap key order.
			Collections.sort(patients, new Comparator<String>()
			{
				@Override
				public int compare(String o1, String o2)
				{
					double s1 = patient2sim.get(o1);
					double s2 = patient2sim.get(o2);
					if(s1 < s2)
					{
						return 1;
					}
					else if (s1 > s2)
					{
						return -1;
					}
					return 0;
				}
			});

			BufferedWriter outRes = new BufferedWriter(new FileWriter(outFileResults));
			for(String p : patients)
			{
				// Each row holds the patient ID, the score, and then the patient's term list in
				// ArrayList toString form.
				outRes.write(p + "\t" + patient2sim.get(p) + "\t" + patient2terms.get(p) + "\n" );
			}
			outRes.close();
		}
	}

	/**
	 * A term's frequency is the number of distinct patients annotated to it or to any of its
	 * descendants, as counted by getTerm2Patients.
	 */
	private static HashMap<Term, Double> setUpIc(HashMap<String, ArrayList<Term>> patient2terms, HashMap<Term, HashSet<String>> term2patients, Ontology onto)
	{
		Term root = onto.getRootTerm();
		HashMap<Term, Integer> term2frequency = new HashMap<Term, Integer>();
		for(Term t : term2patients.keySet())
		{
			// we use the number of patients annotated to this term as frequency. Genes are not considered. 
			term2frequency.put(t, term2patients.get(t).size());
		}

		// The root's frequency is the total that IC is derived from; 40 patients under the root,
		// for example, give a fallback IC of -ln(1/40) = ln 40 ≈ 3.69 below.
		int maxFreq = term2frequency.get(root);
		HashMap<Term, Double> term2informationContent = SimilarityUtilities.caculateInformationContent(maxFreq, term2frequency);
		int frequencyZeroCounter = 0;
		double ICzeroCountTerms = -1 * Math.log(1d/maxFreq);
		// terms without any annotated patient would have frequency 0 and therefore no usable IC
		// workaround: set the IC of these terms to - log (1 / root frequency)

		for(Term t : onto)
		{
			// Every ontology term missing from the frequency map gets the fallback value in place
			// of a missing entry.
			if( ! term2frequency.containsKey(t))
			{
				frequencyZeroCounter++;
				term2informationContent.put(t, ICzeroCountTerms);	
			}
		}
		System.out.println("WARN: Frequency of " + frequencyZeroCounter + " terms was zero!!");
		System.out.println("Set IC of these to : " + ICzeroCountTerms);
		return term2informationContent;
	}

	/**
	 * Reads whitespace-separated lines whose first column is the patient ID and whose second is a
	 * term ID, skipping lines without HP: and reporting and dropping term IDs that can't be
	 * resolved. A term listed twice for a patient is kept twice, and a patient is added only once
	 * one of their terms resolves. An IOException is rethrown unchecked.
	 */
	public static HashMap<String, ArrayList<Term>> parsePatients(String patientAnnotationFile, Ontology onto)
	{
		HashMap<String,ArrayList<Term>> patient2termsRaw = new HashMap<String, ArrayList<Term>>();
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(patientAnnotationFile));
			String line = null;
			while((line = in.readLine()) != null)
			{
				if(line.contains("HP:") == false)
				{
					continue;
				}
				String split[] = line.split("\\s+");

				String patientId = split[0];
				String termid = split[1];
				Term annotatedTerm = onto.getTermIncludingAlternatives(termid);
				if (annotatedTerm == null)
				{
					System.err.println("  could not parse term from line: " + line);
					continue;
				}
				/*
				 * Map patient to term
				 */
				ArrayList<Term> annotations ;
				if(patient2termsRaw.containsKey(patientId))
				{
					annotations = patient2termsRaw.get(patientId);
				}
				else
				{
					annotations = new ArrayList<Term>();
				}
				annotations.add(annotatedTerm);
				// The put is needed for a new patient's first term; putting an existing list again
				// changes nothing.
				patient2termsRaw.put(patientId, annotations);
			}
			in.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		System.out.println("parsed: " + patient2termsRaw.keySet().size() + " objects with annotations to ontology-terms");
		return patient2termsRaw;
	}


	/**
	 * Returns null instead of a value when the option is absent, which main treats as a missing
	 * parameter.
	 */
	public static String getOption(String option, CommandLine commandLine)
	{
		if (commandLine.hasOption(option))
			return commandLine.getOptionValue(option);
		return null;
	}

	/**
	 * Parses the OBO file, prints what doParse returns, and builds the ontology from the parsed
	 * term map, format version and date, rethrowing both parse exception types unchecked.
	 */
	private static Ontology parseOntology(String ontologyFile)
	{
		OBOParser oboParser = new OBOParser(ontologyFile);
		try
		{
			System.out.println(oboParser.doParse());
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		catch (OBOParserException e)
		{
			throw new RuntimeException(e);
		}
		TermContainer termContainer = new TermContainer(oboParser.getTermMap(), oboParser.getFormatVersion(), oboParser.getDate());
		return new Ontology(termContainer);
	}


	/**
	 * Keeping a HashSet per term means a patient is counted only once even when several assigned
	 * terms share an ancestor: a patient annotated to two children of P adds a single entry to P.
	 */
	private static HashMap<Term, HashSet<String>> getTerm2Patients(HashMap<String, ArrayList<Term>> patient2terms, SlimDirectedGraphView<Term> ontoSlim)
	{
		/**
		 * Map each term and its ancestors to the patients annotated to it
		 */
		HashMap<Term, HashSet<String>> term2patients = new HashMap<Term, HashSet<String>>();
		for(String patient : patient2terms.keySet())
		{
			// Map each assigned term and all its ancestors to the patient
			for(Term assignedTerm : patient2terms.get(patient))
			{
				HashSet<Term> termAndAncestors = new HashSet<Term>();
				termAndAncestors.addAll(ontoSlim.getAncestors(assignedTerm));
				termAndAncestors.add(assignedTerm);

				for(Term t : termAndAncestors)
				{
					HashSet<String> patientsForTerm;
					if(term2patients.containsKey(t))
					{
						patientsForTerm = term2patients.get(t);
					}
					else
					{
						patientsForTerm = new HashSet<String>();
					}
					patientsForTerm.add(patient);
					term2patients.put(t, patientsForTerm);
				}
			}
		}
		return term2patients;
	}
}
