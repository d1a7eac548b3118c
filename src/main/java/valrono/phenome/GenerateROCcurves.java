/*
 * Benchmarks phenotype similarity between human genes and model organism genes. Each qualifying
 * human gene's ontology annotations are scored against every qualifying non-human gene with
 * Resnik-based information-content similarity, and the rank of its best-scoring ortholog is
 * recorded. UberphenoUtil.init() must run first, because the similarity object and both gene
 * filters read its static ontology, information-content map and gene table. main filters the
 * genes, loops over the human queries and hands each score map to writeResult, which writes ROC
 * input lines and asks getRank for the target's rank. Ranks go to a second file together with the
 * query's mean information content.
 */
package valrono.phenome;

import hpo.similarity.concepts.ResnikSimilarity;
import hpo.similarity.objects.InformationContentObjectSimilarity;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import ontologizer.go.Term;

import org.apache.commons.cli.ParseException;

import valrono.Gene;
import valrono.UberphenoUtil;

public class GenerateROCcurves {

	private static Logger logger;
	
	/**
	 * All outputs (log, ROC lines, ranks) are written into this folder. It must end with a
	 * separator because file names are appended to it directly.
	 */
	private static String workfolder = "/Users/someuser/Documents/projects/decipheranalysis/roc-curves/";
	
	public static void main(String[] args) throws SecurityException, IOException, ParseException {

		// LOGGING
		///////////////////////////////////////////////
		String loggingFile = workfolder+"roc.log";
		FileHandler fh = new FileHandler(loggingFile);
		// Indents each log message by level so finer messages nest under coarser ones: INFO gets
		// no indent, CONFIG two spaces, FINE four, FINER seven and FINEST eleven. Any other level,
		// such as WARNING, falls back to standard message formatting.
		fh.setFormatter(new Formatter() {
			public String format(LogRecord record) {
				if (record.getLevel().equals(Level.INFO))
					return (record.getMessage()+"\n");
				else if (record.getLevel().equals(Level.CONFIG))
					return ("  "+record.getMessage()+"\n");
				else if (record.getLevel().equals(Level.FINE))
					return ("    "+record.getMessage()+"\n");
				else if (record.getLevel().equals(Level.FINER))
					return ("       "+record.getMessage()+"\n");
				else if (record.getLevel().equals(Level.FINEST))
					return ("           "+record.getMessage()+"\n");
				return super.formatMessage(record)+"\n";
			}});

		logger = Logger.getLogger("RocLogger");
		logger.addHandler(fh);
		logger.setLevel(Level.FINEST);



		logger.info("logger set to " + loggingFile+" ... start preprocessing");
		// PREPROCESSING
		///////////////////////////////////////////////
		// parse uberpheno
		logger.info("UberphenoUtil.parseUberpheno()");
		UberphenoUtil.parseArguments(args);
		UberphenoUtil.init();
		ResnikSimilarity resnik = new ResnikSimilarity(UberphenoUtil.uberpheno, UberphenoUtil.uberphenoterm2informationContent);
		// Object similarity is built on Resnik term similarity over the ontology's information
		// content. It compares two whole term lists and is reused for every query/target pair.
		InformationContentObjectSimilarity sim = new InformationContentObjectSimilarity(resnik, false, false);

		// GENE FILTERING
		////////////////////////////////////////////////
		// gets model org genes we want to study
		ArrayList<Gene> modelOrgGenes = getModelOrgGenesWithPhenos(3);
		// Both filters require at least three annotations. Human queries must also have an
		// ortholog among the model organism genes kept here, so every query has at least one
		// possible target.
		System.out.println("model org genes with phenotypes: "+modelOrgGenes.size());
		// get human genes with phenotypes and an ortholog among the model org genes
		ArrayList<Gene> humanGenesToUseAsQuery = getHumanGenesWithOrthoAndPhenos(3, modelOrgGenes);
		System.out.println("human genes used as query -> "+ humanGenesToUseAsQuery.size());
		BufferedWriter outRoc = new BufferedWriter(new FileWriter(workfolder+"out_Human_Mouse.txt"));

		BufferedWriter outRanks1 = new BufferedWriter(new FileWriter(workfolder+"out_Human_Mouse_ranks.txt"));

		// QUERY
		///////////////////////////////////////////////
		int cnt = 0; 
		for (Gene humanGene : humanGenesToUseAsQuery) {

			System.out.println("\nprocessing human query gene " + humanGene + " (" + (cnt++)+" of "+humanGenesToUseAsQuery.size() + ")");
			HashMap<String, Double> modelOrganismScores1 = new HashMap<String,Double>();
			HashSet<Term> uberphenoTermsQueryHs = humanGene.getAnnotations();
			// Annotations arrive as a set and are copied into a list because the similarity call
			// takes lists.
			ArrayList<Term> uberphenoTermsQuery = new ArrayList<Term>();
			uberphenoTermsQuery.addAll(uberphenoTermsQueryHs); 	
			int sizeQuery = uberphenoTermsQuery.size();
			
			// get the average ic for the query
			double sum = 0.0;
			for (Term t : uberphenoTermsQuery) {
				double ic = UberphenoUtil.uberphenoterm2informationContent.get(t);
				sum += ic;
			}
			// The filter guarantees at least three terms, so this division is never 0/0.
			double avgIc = sum / uberphenoTermsQuery.size();			

			// Tracks the largest raw score for this query. writeResult divides each score by it,
			// so the best-matching model gene gets a normalized score of 1.0 (all get 0.0 if every score is 0).
			double maxScore1 = 0.0;
			for (Gene modelOrganismGene : modelOrgGenes) {
				HashSet<Term> uphenoTermsModelOrgHs = modelOrganismGene.getAnnotations();
				ArrayList<Term> uphenoTermsModelOrg = new ArrayList<Term>();					
				uphenoTermsModelOrg.addAll(uphenoTermsModelOrgHs);
				double score1 = sim.computeObjectSimilarity(uberphenoTermsQuery, uphenoTermsModelOrg);
				
				if (score1 > maxScore1) {
					maxScore1 = score1;
				}
				// Keyed by gene id, so each model organism gene holds exactly one score per query.
				modelOrganismScores1.put(modelOrganismGene.getId(), score1);
			}
			// write out the scores and the target genes
			double rank = writeResult(humanGene, modelOrganismScores1,outRoc, maxScore1,sizeQuery,true);
			System.out.println("got rank: " + rank+ " for a query of size "+sizeQuery);
			// A rank of -1 means none of the query's orthologs was among the scored genes. The run
			// then stops with exit status 1 instead of writing a rank.
			if (rank == -1) {
				System.exit(1);
			}
			// write out the ranks
			outRanks1.write(rank + "\t" + avgIc + "\n");
		}
		outRoc.close();
		outRanks1.close();
	}

	/**
	 * Writes one tab-separated line per model organism gene (normalized score,
	 * target label, query gene id, query size) and optionally computes the rank
	 * of the best-scoring ortholog of the query gene.
	 * @return the rank of the target, or -1 if no rank is computed
	 * @throws IOException
	 */

	private static double writeResult(Gene queryGene, HashMap<String, Double> modelOrganismScores, BufferedWriter out, double maxScore, int sizeQuery, boolean doComputeRank) throws IOException {

		// The query's orthologs define the positives: any scored gene whose id is among them gets
		// label 1.
		HashSet<String> modelOrganismGenes = queryGene.getOrthologs();
		HashMap<Double,HashSet<String>> score2modelgenes = new HashMap<Double, HashSet<String>>();
		HashSet<String> targets = new HashSet<String>();
		
		HashSet<String> allScored = new HashSet<String>();
		for(HashSet<String> v: score2modelgenes.values())
			allScored.addAll(v);

		for (String modelGeneId : modelOrganismScores.keySet()) {
			
			boolean is_a_target = modelOrganismGenes.contains(modelGeneId);
							
			String label = (is_a_target) ? "1" : "0";

			double score = modelOrganismScores.get(modelGeneId);
			// Example: a raw score of 2.4 with maxScore 3.0 becomes 0.8, which is written as
			// 0.80000.
			double normalizedScore = (maxScore == 0) ? 0 : score / maxScore;

			if (is_a_target) {
				Gene g = UberphenoUtil.geneid2gene.get(modelGeneId);
				System.out.println(" query: " + queryGene.getId() + "/" + queryGene.getSymbol() +"/"+queryGene.getAnnotations().size()+"/"+queryGene.getAnnotations());
				System.out.println(" target annot : " + g.getId() + "/" + g.getSymbol() + "/"+g.getAnnotations().size()+"/"+ g.getAnnotations());
				System.out.println("  score: " + score + " - " +normalizedScore);				
			}
			out.write(String.format("%.5f", normalizedScore)+"\t"+label+"\t"+queryGene.getId()+"\t"+sizeQuery+"\n");
					
			if(is_a_target) 
				targets.add(modelGeneId);

			// add to scoreMap

			HashSet<String> genesOnScore;
			// Genes are grouped by their exact raw score, so getRank can treat genes with equal
			// scores as one tied block.
			if (score2modelgenes.containsKey(score)) 
				genesOnScore =  score2modelgenes.get(score);
			else 
				genesOnScore = new HashSet<String>();

			genesOnScore.add(modelGeneId);
			score2modelgenes.put(score, genesOnScore);
		
		}
		// main always passes true, so a rank is always computed there.
		if (doComputeRank) {
			return getRank(score2modelgenes,targets);

		} else return -1;

	}

	private static ArrayList<Gene> getHumanGenesWithOrthoAndPhenos(
			int minNumAnnotations, ArrayList<Gene> modelOrgGenes) {

		ArrayList<Gene> humanGenes = UberphenoUtil.getGenesFromOrg(Gene.Organism.HUMAN);
		ArrayList<Gene> filteredHumanGenes = new ArrayList<Gene>();

		// The ids go into a set so that the ortholog check for each human gene is a constant-time
		// lookup.
		HashSet<String> modelOrgGenesToFilter = new HashSet<String>();
		for (Gene mg : modelOrgGenes)
			modelOrgGenesToFilter.add(mg.getId());
		
		for (Gene humanGene : humanGenes) {

			// filter annotations
			if (humanGene.getAnnotations().size() < minNumAnnotations)
				continue;
			
			// filter genes without orthologs
			if (humanGene.getOrthologs().size() < 1)
				continue;
				
			// test if we really have a ortholog in our models genes
			HashSet<String> orthologs = humanGene.getOrthologs();
			// A human gene is kept only if one of its ortholog ids is in the model organism set.
			// The scan stops at the first match.
			boolean orthologIsInSet = false;
			for (String ortholog : orthologs) {
				if (modelOrgGenesToFilter.contains(ortholog)) {
					orthologIsInSet = true;
					break;
				}
			}
			if (orthologIsInSet) filteredHumanGenes.add(humanGene);

		}

		return filteredHumanGenes;
	}

	/**
	 * Returns the 1-based rank of the highest-scoring block that contains any target, scanning
	 * from the highest score down. Only the first such block counts, so the best-placed ortholog
	 * decides the rank.
	 */
	private static double getRank(HashMap<Double, HashSet<String>> score2modelOrgGenes, HashSet<String> targets) {

		int geneCount = 0;
		
		for (HashSet<String> b : score2modelOrgGenes.values())
			geneCount += b.size();

		ArrayList<Double> scoreKeys = new ArrayList<Double>(score2modelOrgGenes.keySet());
		// An ascending sort followed by a reverse gives descending scores, so rank 1 is the best
		// score.
		Collections.sort(scoreKeys);
		Collections.reverse(scoreKeys);
		double rank = 1;

		for (Double score : scoreKeys) {
			HashSet<String> genesOnScore = score2modelOrgGenes.get(score);

			boolean contains_a_target = false;
			for (String target : targets) {
				if (genesOnScore.contains(target)) {
					contains_a_target = true;
					break;
				}
			}

			// Example: blocks 0.9 {a} and 0.7 {b, t, c} with target t. Rank starts at 1 and
			// becomes 2 after the first block; the tied block of three then returns 2 + (3-1)/2 =
			// 3.0.
			if (contains_a_target) {
				if (genesOnScore.size() == 1) {
					return rank;
				} else {
					// tied genes get the mean rank of their block
					return rank + (genesOnScore.size()-1)/2.0;
				}
			}
			// Passing a block advances the rank by its size, so ranks are positions in the full
			// sorted gene list rather than block counts.
			rank+=genesOnScore.size();

		}
		// Reached only when no block holds a target; main treats -1 as fatal.
		return -1;
	}

	/**
	 * Collects every non-human gene in the global gene table that has at least minNumAnnotations
	 * annotations, in the map's key iteration order. The mouse and zebrafish counters only feed
	 * the printed summary.
	 */
	private static ArrayList<Gene> getModelOrgGenesWithPhenos(
			int minNumAnnotations) {
		
		int mouse = 0; 
		int zfin = 0;
		
		ArrayList<Gene> genes = new ArrayList<Gene>();
		
		for (String geneId : UberphenoUtil.geneid2gene.keySet()) {
			Gene gene = UberphenoUtil.geneid2gene.get(geneId);
			if (gene.getFromOrganism().equals(Gene.Organism.HUMAN))
				continue;
			
			if (gene.getAnnotations().size() < minNumAnnotations)
				continue;
			System.out.println("adding model org gene " + geneId + " because annotations are: "  + gene.getAnnotations().size());
			genes.add(gene);
			if (gene.getFromOrganism().equals(Gene.Organism.MOUSE))
				mouse++;
			if (gene.getFromOrganism().equals(Gene.Organism.ZEBRAF))
				zfin++;
		}
		System.out.println("mouse genes with phenotypes: " + mouse);
		System.out.println("zfin genes with phenotypes: " + zfin);
		return genes;
	}
}
