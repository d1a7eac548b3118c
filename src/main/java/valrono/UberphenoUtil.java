/*
 * Loads a cross-species phenotype ontology, genes from human, mouse and zebrafish with their
 * orthologs and phenotype annotations, and human gene positions into public static maps shared by
 * all methods. parseArguments must run first to set the file paths and cutoff. init then parses
 * and merges the ontology, reads the annotation file, computes each term's information content
 * from the genes annotated at or below it, reads NCBI gene positions, and groups genes by
 * organism. The other parse methods load mice, zebrafish or human disease genes from their source
 * files into the same maps. The position queries draw on chromosome indexes that only
 * parseGenePositionInfo builds.
 */
package valrono;

import hpo.DiseaseEntry;
import hpo.DiseaseGeneMapper;
import hpo.DiseaseId;
import hpo.HPOutils;
import hpo.similarity.SimilarityUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import ontologizer.go.OBOParser;
import ontologizer.go.OBOParserException;
import ontologizer.go.Ontology;
import ontologizer.go.Term;
import ontologizer.go.TermContainer;
import ontologizer.go.TermID;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import valrono.Gene.Organism;
import sonumina.math.graph.SlimDirectedGraphView;

/**
 * Holds only static members, so its maps act as one store for the whole process; every loader adds
 * to them rather than replacing them.
 */
public class UberphenoUtil {
	
	/**
	 * Most loaders append file names directly to this prefix (rootDataFolder + "hp.obo"), so it
	 * must end with a path separator; only parseAnnotations inserts its own "/".
	 */
	public static String rootDataFolder;
	/**
	 * File names below are resolved against rootDataFolder; of the two zebrafish ortholog files,
	 * ortho.txt is used when it exists and the other is the fallback.
	 */
	private static final String mgi_hmd_humanphenotype_rpt_file = "HMD_HumanPhenotype.rpt";
	private static final String mgi_pheno_geno_rpt = "MGI_PhenoGenoMP.rpt";
	private static final String zfin_ortho_gene_txt = "ortho_gene_012312.txt";
	private static final String zfin_ortho_gene_txt_new = "ortho.txt";
	private static final String zp_annot = "zp.annot";
	
	/**
	 * The name ends in ".gz", so parseGenePositionInfo opens this file through a GZIPInputStream.
	 */
	private static final String gene2accession = "gene2accession.gz";
	
	

	/**
	 * Set only by parseArguments; parseUberpheno writes "_mod" and "_merged.obo" files beside this
	 * path.
	 */
	private static String uberpheno_obo;
	public static String genelistFolder;
	public static String annotationsFolder;
	public static String outputFolder;
	/**
	 * Parsed from -i/--ic-cutoff by parseArguments.
	 */
	public static double icCutoff;
	

	
	/**
	 * Gene ids of all organisms share one key space: Entrez ids for human, MGI ids for mouse,
	 * ZDB-GENE ids for zebrafish as the loaders read them. The first Gene stored under an id is
	 * kept by getGene.
	 */
	public static HashMap<String, Gene> geneid2gene    = new HashMap<String, Gene>();
	/**
	 * Filled by setupOrganism2genes once all genes are loaded; it holds one list per Organism
	 * constant, which may be empty.
	 */
	public static HashMap<Gene.Organism, ArrayList<Gene>> organism2genes = new HashMap<Gene.Organism, ArrayList<Gene>>();
	/**
	 * Maps each term to the ids of the genes annotated to it or to any term below it;
	 * calculateInformationContentUberpheno replaces it on each call.
	 */
	public static HashMap<Term, HashSet<String>> term2geneids = new HashMap<Term, HashSet<String>>();
	
	
	
	/**
	 * The patterns are applied with find(), so they match anywhere in a line; the MP pattern needs
	 * exactly seven digits.
	 */
	private static final Pattern mgiIdPattern   = Pattern.compile("(MGI:\\d+)");
	private static final Pattern mpTermPattern  = Pattern.compile("(MP:\\d{7})");
	/**
	 * Splits evidence such as "Abc (MGI:1/xyz)" into group 1 "Abc", group 2 "MGI:1" and group 3
	 * "xyz".
	 */
	private static final Pattern modelOrgPattern = Pattern.compile("(.+) \\((.+)/(.+)\\)");
	
	
	/**
	 * Filled before equivalent terms are merged, so every primary and alternative id maps to the
	 * name its own term had in the parsed file.
	 */
	public static HashMap<String, String> termid2origName = new HashMap<String, String>();
	
	public static Ontology uberpheno;
	public static SlimDirectedGraphView<Term> uberphenoSlim;
	/**
	 * After calculateInformationContentUberpheno, this has an entry for every ontology term,
	 * including terms with no annotated gene.
	 */
	public static HashMap<Term, Double> uberphenoterm2informationContent;
	
	
	
	/**
	 * Built from id2position by setupListHumanGenesWithPosition; X and Y stay separate keys here.
	 */
	private static HashMap<String, ArrayList<String>> chromosome2humanGeneIds;
	private static HashSet<String> validChromosomesHS;
	/**
	 * Holds "1" to "22", then "X" and "Y", in that order; the HashSet copy holds the same values
	 * for lookup.
	 */
	public static ArrayList<String> validChromosomesAL;
	
	/**
	 * Holds only human Entrez ids that are in geneid2gene and have a reference primary-assembly
	 * position on a single chromosome.
	 */
	public static HashMap<String, ChromosomePosition> id2position;
	
	/**
	 * A list copy of the id2position keys, so a random index can pick an id.
	 */
	private static ArrayList<String> allIdsWithPosition;
	
	
	/**
	 * Set by the -s/--skip-cutoff-genes-vs-terms option in parseArguments.
	 */
	public static boolean skipCutoffGenesVsTerms = false; 
	
	
	private static boolean doManualBugFixes = false;
	
	
	
	/**
	 * Requires parseArguments to have set uberpheno_obo and rootDataFolder. The order matters:
	 * annotations resolve term ids in the parsed ontology, the IC step needs the slim view and a
	 * filled geneid2gene, position parsing keeps only ids already in geneid2gene, and
	 * organism2genes is built from the final gene map.
	 */
	public static void init() {
		parseUberpheno(uberpheno_obo);
		
		parseAnnotations(rootDataFolder + "/HSgenes_crossSpeciesPhenoAnnotation.txt");

		calculateInformationContentUberpheno();
		
		
		parseGenePositionInfo();
		
		
		setupOrganism2genes();
	}
	
	public static void setDoManualBugFixes(boolean setTo) {
		doManualBugFixes = setTo;
	}
	
	
	/**
	 * Requires the IC map from init. For every unordered pair of MP, ZP or HP terms whose IC
	 * exceeds 2.5, it writes the shared ancestors whose IC also exceeds 2.5 and skips pairs that
	 * share none. The work grows with the square of the number of selected terms, and each pair
	 * fetches the second term's ancestors again.
	 */
	private static void writeCommonAncestors() {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(uberpheno_obo+"_commonAncestors.txt") );
			
			final double threshold = 2.5;
			
			ArrayList<Term> allTerms = new ArrayList<Term>();
			for (Term t : uberpheno) {
				String tid = t.getIDAsString();
				if ((tid.startsWith("MP:") || tid.startsWith("ZP:") || tid.startsWith("HP:")) && uberphenoterm2informationContent.get(t) > threshold) {
					allTerms.add(t);
				}
			}


			System.out.println("for debugging printing the common ancestors for: " + allTerms.size() + " terms");
			
			for (int i=0;i<allTerms.size();i++) {
				if (i % 1000 == 0) System.out.println("... " + i + " of " + allTerms.size() + "...");
				
				Term term1 = allTerms.get(i);
				ArrayList<Term> ancestors1 = uberphenoSlim.getAncestors(term1);

				// A hash set makes the membership test in the inner loop constant time instead of
				// a scan of the list.
				HashSet<Term> ancestors1Hs = new HashSet<Term>(ancestors1);
					
				for (int j=i+1;j<allTerms.size();j++) {
					Term term2 = allTerms.get(j);
					ArrayList<Term> ancestors2 = uberphenoSlim.getAncestors(term2);
					
					HashSet<Term> commonAndAboveIc = new HashSet<Term>();
					HashSet<Term> common = new HashSet<Term>();

					
					for (Term anc2 : ancestors2) {
						if (ancestors1Hs.contains(anc2)) {
							common.add(anc2);
							
							if (uberphenoterm2informationContent.get(anc2) > threshold) {
								commonAndAboveIc.add(anc2);
							}
							
						}
					}
					
					if (commonAndAboveIc.size() >= 1) {
						
						out.write("\n" + term1 + " and " + term2 + " share:\n");
						
						for (Term c : commonAndAboveIc) {
							out.write("    " + c + "(" + String.format("%.2f", uberphenoterm2informationContent.get(c)) + ")\n");
						}
					}
				}
				
			}
			
			out.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Creating an empty list for every organism first lets the second loop add genes without null
	 * checks, and getGenesFromOrg returns an empty list rather than null for an organism with no
	 * genes.
	 */
	private static void setupOrganism2genes() {
		for (Gene.Organism o : Gene.Organism.values()) {
			organism2genes.put(o, new ArrayList<Gene>());
		}
		
		for (Gene g : geneid2gene.values()) {
			Gene.Organism o = g.getFromOrganism();
			organism2genes.get(o).add(g);
		}
		
		System.out.println("basis for IC-calc:");
		for (Gene.Organism o : Gene.Organism.values()) {
			System.out.println("  " + o + ": " + organism2genes.get(o).size());
		}
		
		// countHuman counts every gene in the map, whatever its organism. The other two counters
		// consider human genes only: countHasPhenoInHuman counts those with their own phenotype,
		// and countAnyPheno also counts those with an ortholog that has one.
		int countHuman = 0;
		int countHasPhenoInHuman = 0;
		int countAnyPheno = 0;
		
		for ( Gene g : geneid2gene.values()) {
			countHuman++;
			boolean hasPhenoInHumanOrSomewhere = false;
			if (g.getFromOrganism().equals(Organism.HUMAN)) {
				if (!g.hasPhenotypeInOriginalOrganism()) {
					
					for (String ortho : g.getOrthologs()) {						
						// Needs every ortholog id to be a key of geneid2gene; otherwise orthoGene
						// is null here.
						Gene orthoGene = geneid2gene.get(ortho);
						if (orthoGene.hasPhenotypeInOriginalOrganism()) {
							hasPhenoInHumanOrSomewhere = true;
						}
					}
				} else {
					countHasPhenoInHuman++;
					hasPhenoInHumanOrSomewhere = true;
				}
			}
			if (hasPhenoInHumanOrSomewhere) {
				countAnyPheno++;
			}			
		}
		
		System.out.println("countHuman: " + countHuman);
		System.out.println("countHasPhenoInHuman: " + countHasPhenoInHuman);
		System.out.println("countAnyPheno: " + countAnyPheno);
		
		
	}
	
	
	/**
	 * Reads ";"-separated lines holding the human Entrez id, the human symbol, a term written as
	 * "name (ID)", and the evidence; lines starting with "#" are skipped. An unresolvable term
	 * throws and ends the whole parse. An IOException is only printed, so genes read up to that
	 * point stay loaded.
	 */
	private static void parseAnnotations(String file) {
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line = null;
			
			while ((line = in.readLine()) != null) {
				
				if (line.startsWith("#")) {
					continue;
				}
				
				String[] split = line.split(";");
				String humanEntrez = split[0];
				String humanSymbol = split[1];
				
				// the term id is given in parentheses after the term name
				String annotRaw = split[2];
				// The greedy pattern removes everything up to the last "(", and the next line cuts
				// from ")" onward: "X (HP:1234567)" becomes "HP:1234567)" and then "HP:1234567".
				// This also works when the term name itself contains parentheses.
				annotRaw = annotRaw.replaceAll(".*\\(", "");
				String annotId = annotRaw.replaceAll("\\).*", "");
				
				Term annotTerm = uberpheno.getTermIncludingAlternatives(annotId);
				if (annotTerm == null) {
					throw new RuntimeException("cannot get term: " + line);
				}
				
				String evidenceRaw = split[3];
				
				
								
				// The human gene is registered before the evidence is checked, so it enters
				// geneid2gene even when the evidence line is later rejected as invalid.
				Gene humanGene = getGene(humanEntrez, humanSymbol, Organism.HUMAN);
				
				
				// Disease-database evidence annotates the human gene directly; any other evidence
				// must name a model-organism gene in the form "symbol (id/...)".
				if (evidenceRaw.contains("ORPHANET") || evidenceRaw.contains("OMIM")) {
					
					humanGene.addUberphenoAnnotation(annotTerm, Organism.HUMAN);
					
				} else {
										
					Matcher matcher = modelOrgPattern.matcher(evidenceRaw);
					if (!matcher.find()) {
						System.err.println("INVALID: " + line);
						continue;
					}
					String symbol = matcher.group(1);
					String id  = matcher.group(2);
					
					
					// ZDB-GENE is tested before MGI. The ortholog link goes both ways, but the
					// annotation goes to the model gene only, so a human gene reaches model
					// phenotypes only through its orthologs.
					if (evidenceRaw.contains("ZDB-GENE")) {
						Gene zGene = getGene(id, symbol, Organism.ZEBRAF);
						
						zGene.addOrtholog(humanGene.getId(), Organism.HUMAN);
						humanGene.addOrtholog(zGene.getId(), Organism.ZEBRAF);
						
						zGene.addUberphenoAnnotation(annotTerm, Organism.ZEBRAF);
					} else if (evidenceRaw.contains("MGI")) {
						Gene mouseGene = getGene(id, symbol, Organism.MOUSE);
						
						mouseGene.addOrtholog(humanGene.getId(), Organism.HUMAN);
						humanGene.addOrtholog(mouseGene.getId(), Organism.MOUSE);

						mouseGene.addUberphenoAnnotation(annotTerm, Organism.MOUSE);
					} else {
						System.err.println("INVALID: " + line);
					}
				}
			}
			in.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Makes two passes. The first reads the tab-separated human-mouse ortholog report: human
	 * symbol in column 0, Entrez id in column 1, mouse symbol in column 3 and MGI id in column 4.
	 * The second pairs every MP id on a genotype-phenotype line with every MGI id on that line.
	 * Only mouse genes with a human ortholog, and those orthologs, are put into geneid2gene. They
	 * are put directly rather than through getGene, so they replace any gene already stored under
	 * the same id.
	 */
	public static void parseMpoAndAnnotations(boolean skipTermNotFoundError) {

			
		try {
			BufferedReader in = new BufferedReader(new FileReader(new File(rootDataFolder + mgi_hmd_humanphenotype_rpt_file)));
			String line = null;
	
			
			HashMap<String, Gene> mouseGenesWithHumanOrtho = new HashMap<String, Gene> ();
			HashMap<String, Gene> humanGenesWithMouseOrtho = new HashMap<String, Gene> ();

			
			while ((line = in.readLine()) != null) {
				String[] lineElements = line.split("\t");
				
				String humanSymbol = lineElements[0].trim();
				String humanEntrez = lineElements[1].trim();
				// Keeps only the first token, so "1234 extra" becomes "1234".
				if (humanEntrez.contains(" ")) {
					humanEntrez = humanEntrez.replaceAll("\\s+.+$", "");
				}
				
				
		 		
				String mouseSymbol = lineElements[3].trim();
				String mouseMgiId  = lineElements[4].trim();
				
				
				// The parse only checks that the id is numeric; the value itself is not used.
				try {
					Integer.parseInt(humanEntrez);		
				} catch(NumberFormatException e) {
					System.err.println("found invalid entrez-id for human gene, couldn't transfer it to int. in line: " + line);
					continue;
				}
				
				if (!mouseMgiId.startsWith("MGI:")) {
					System.err.println("FOUND INVALID MGI-id (didn't start with 'MGI:') in line: " + line);
					continue;
				}
				
				// The same Gene objects are reused across lines, so a gene listed on several lines
				// collects all of its orthologs in one object.
				Gene mouseGene = mouseGenesWithHumanOrtho.get(mouseMgiId);
				if (mouseGene == null) mouseGene = new Gene(mouseMgiId, mouseSymbol, Organism.MOUSE);
				Gene humanGene = humanGenesWithMouseOrtho.get(humanEntrez);
				if (humanGene == null) humanGene = new Gene(humanEntrez, humanSymbol, Organism.HUMAN);
				
				mouseGene.addOrtholog(humanGene.getId(), Organism.HUMAN);
				humanGene.addOrtholog(mouseGene.getId(), Organism.MOUSE);
				
				mouseGenesWithHumanOrtho.put(mouseMgiId, mouseGene);
				humanGenesWithMouseOrtho.put(humanEntrez, humanGene);
								
			}
			in.close();
			
			System.out.println("  number of mouse genes with human ortholog: " + mouseGenesWithHumanOrtho.size());
			System.out.println("  number of human genes with mouse ortholog: " + humanGenesWithMouseOrtho.size());			
			
			
			
			
			in = new BufferedReader(new FileReader(new File(rootDataFolder + mgi_pheno_geno_rpt)));
			line = null;
			
			HashSet<String> mouseGenesWithMpNoOrtho = new HashSet<String>();
			int mouseGenesWithMpAndOrtho = 0;
			
			while ((line = in.readLine()) != null) {
				
				Matcher mpoMatcher = mpTermPattern.matcher(line);
				Matcher mgiMatcher = mgiIdPattern.matcher(line);
				
				while (mpoMatcher.find()) {
					String mpoId = mpoMatcher.group(1);
					
					System.out.println("mpoId " + mpoId);
					
					Term t = uberpheno.getTermIncludingAlternatives(mpoId);
					if (t == null) {
						// With skipTermNotFoundError set, only this term is skipped; otherwise the
						// reader is closed and the whole parse fails.
						if (skipTermNotFoundError) {
							System.err.println("not found termid: " + mpoId);
							continue;
						} else {
							in.close();
							throw new RuntimeException("not found termid: " + mpoId);
						}
					}
					
					
					
					// The MGI matcher is used up after the first MP id's inner loop; without the
					// reset, only the first MP id on a line would be linked to genes.
					mgiMatcher.reset();
					while (mgiMatcher.find()) {
						String mgiGeneId = mgiMatcher.group(1);
						
						System.out.println("mgiGeneId " + mgiGeneId);
						
						Gene mouseGene = mouseGenesWithHumanOrtho.get(mgiGeneId);
						
						if (mouseGene != null) {
							// This counter goes up once per matched MP and MGI pair, so a gene
							// seen with several terms or on several lines is counted each time.
							mouseGenesWithMpAndOrtho++;
							
							mouseGene.addUberphenoAnnotation(t, Organism.MOUSE);
							
							geneid2gene.put(mouseGene.getId(), mouseGene);
														
							
							HashSet<String> humanOrthologIds = mouseGene.getOrthologsInOrganism(Organism.HUMAN);
							for (String humanOrthologId : humanOrthologIds) {
								// Every human id stored as an ortholog in the first pass is a key
								// of humanGenesWithMouseOrtho, so this lookup finds a gene.
								Gene humanGene = humanGenesWithMouseOrtho.get(humanOrthologId);
								
								geneid2gene.put(humanGene.getId(), humanGene);
							}
							
						} else {
							mouseGenesWithMpNoOrtho.add(mgiGeneId);
						}
					}
					
					
				}
			}

			
			// Takes up to ten ids in HashSet iteration order, so which ids are shown can vary.
			HashSet<String> first10 = new HashSet<String>();
			int cnt = 0;
			for (String s : mouseGenesWithMpNoOrtho) {
				if (cnt++ < 10) {
					first10.add(s);
				}
			}
			System.out.println("  There were " + mouseGenesWithMpAndOrtho + " mouse genes with MP-annotation but and human ortholog");
			System.out.println("  There were " + mouseGenesWithMpNoOrtho.size() + " mouse genes with MP-annotation but no human ortholog found (showing first ten): " + first10);
			
			
		} catch (IOException e) {
			e.printStackTrace();
			// The IOException is printed and then turned into an unchecked exception that carries
			// no cause.
			throw new RuntimeException();
		}
		
		
	}
	
	
	/**
	 * Only the first call for an id creates a Gene; later calls return it and ignore their symbol
	 * and organism, even when the organism differs.
	 */
	private static Gene getGene(String geneId, String geneSymbol, Organism organism) {
		
		if (geneid2gene.containsKey(geneId)) {
			return geneid2gene.get(geneId);
		} else {
			Gene g = new Gene(geneId, geneSymbol, organism);
			geneid2gene.put(geneId, g);
			return g;
		}
	}

	
	/**
	 * A term's frequency is the number of distinct object ids it holds, and maxFreq is the root's
	 * frequency, so the root must have an entry or the unboxing below fails. SimilarityUtilities
	 * turns these counts into IC values, and every ontology term missing from the map then gets a
	 * fixed value.
	 */
	private static HashMap<Term, Double> calculateTermIC(HashMap<Term, HashSet<String>> term2objectIds, Ontology ontology) {
	
		Term root = ontology.getRootTerm();


	
		
		HashMap<Term, Integer> term2frequency = new HashMap<Term, Integer>();
		for (Term t : term2objectIds.keySet()) {
			term2frequency.put(t, term2objectIds.get(t).size());
		}
		
		

		
		int maxFreq = term2frequency.get(root);
		HashMap<Term, Double> term2informationContent = SimilarityUtilities.caculateInformationContent(maxFreq, term2frequency);
		
		// terms without any annotated object get the IC of a single annotation
		int frequencyZeroCounter = 0;
		// Equals -ln(1/maxFreq): with maxFreq 1000, this is about 6.91.
		double ICzeroCountTerms = -1 * (Math.log(1 / (double) maxFreq));
		for (Term t : ontology) {
			if (!term2frequency.containsKey(t)) {
				frequencyZeroCounter++;
				
				term2informationContent.put(t, ICzeroCountTerms);
			}
		}
		
		System.out.println("WARN: Frequency of " + frequencyZeroCounter + " terms was zero!! Calculated by -1 * (Math.log(1/(double)maxFreq)) = -1 * (Math.log(1/(double)" + maxFreq + ")))");
		System.out.println("Set IC of these to : " + ICzeroCountTerms);
		
		return term2informationContent;
	}
	
	
	
	/**
	 * First reads the zebrafish-human ortholog file, split on "|" or tab, with the zebrafish id in
	 * column 0, its symbol in column 1, the human symbol in column 3 and the human id in column 4.
	 * Lines with fewer than five fields are logged and skipped. Then zp.annot supplies
	 * tab-separated gene id and ZP term pairs. Every term must resolve or the method throws, and
	 * genes unknown to geneid2gene are only collected.
	 */
	public static void parseZPAndAnnotations() {
		try {
			
			String oldFile = rootDataFolder + zfin_ortho_gene_txt;
			String newFile = rootDataFolder + zfin_ortho_gene_txt_new;
			
			String zfinOrtho = null;
			
			// Prefers ortho.txt and throws when neither file exists.
			if (new File(newFile).exists()) {
				zfinOrtho = newFile;
			} else {
				if (!new File(oldFile).exists()) {
					throw new RuntimeException("not found zfin ortho-file");
				}
				
				zfinOrtho = oldFile;
			}
			
			
			
			BufferedReader in = new BufferedReader(new FileReader(zfinOrtho));
			String line = null;
			
			while ((line = in.readLine()) != null) {
				String[] elems = line.split("[\\|\t]");
				
				if (elems.length < 5) {
					System.out.println("problematic line in " + zfinOrtho + ":" + line);
					continue;
				}
				
				String gene = elems[0];
				String zfSymbol = elems[1];
				
				String humanSymbol = elems[3];
				String humanId  = elems[4];
				
				
				
				Gene zGene = getGene(gene, zfSymbol, Organism.ZEBRAF);
				geneid2gene.put(zGene.getId(), zGene);
				
				// Human orthologs are registered through getGene, so they enter geneid2gene even
				// without any phenotype of their own.
				Gene humanOrtho = getGene(humanId, humanSymbol, Organism.HUMAN);
				
				zGene.addOrtholog(humanOrtho.getId(), Organism.HUMAN);
				humanOrtho.addOrtholog(zGene.getId(), Organism.ZEBRAF);
				
				
			}
			
			in.close();
			
			
			
			
			
			
			in = new BufferedReader(new FileReader(rootDataFolder + zp_annot));
			line = null;
			
			HashSet<String> genosWithZPNoOrtho = new HashSet<String>();
			
			while ((line = in.readLine()) != null) {
				String[] split = line.split("\t");
				String gene = split[0];
				String zpTerm = split[1];
				
				Term uphenoTerm = uberpheno.getTermIncludingAlternatives(zpTerm);
				if (uphenoTerm == null) {
					throw new RuntimeException("not found termid: " + zpTerm);
				}
					
				
				// Only ids already in geneid2gene receive the annotation, in practice those
				// registered from the ortholog file; the rest are gathered for the report below.
				Gene zGene = geneid2gene.get(gene);
				
				if (zGene == null) {
					genosWithZPNoOrtho.add(gene);
					continue;
				}
				
				zGene.addUberphenoAnnotation(uphenoTerm, Organism.ZEBRAF);
			}
			
			
			HashSet<String> first10 = new HashSet<String>();
			int cnt = 0;
			for (String s : genosWithZPNoOrtho) {
				if (cnt++ < 10) {
					first10.add(s);
				}
			}
			System.out.println("There were " + genosWithZPNoOrtho.size() + " zfin-genos with ZP-annotation but no human ortholog (showing first 10): " + first10);
			
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	
	
	/**
	 * Falls back to hp.obo when human-phenotype-ontology.obo is missing, without checking the
	 * fallback file. It configures HPOutils's static paths and parses through it. Each Entrez id
	 * known to the disease-gene mapper then becomes a human gene annotated with the
	 * organ-associated terms of all its diseases, each mapped into the uberpheno ontology.
	 */
	public static void parseHPOAndAnnotations() {

		String oboFile = rootDataFolder + "human-phenotype-ontology.obo";
		
		File f = new File(oboFile);
		if (!f.exists()) {
			oboFile = rootDataFolder + "hp.obo";
		}
		
		
		String mim2termFile = rootDataFolder + "phenotype_annotation.tab";
		
		HPOutils.setOboFile(oboFile);
		HPOutils.setMim2termFile(mim2termFile);
		HPOutils.setBioDataPath(rootDataFolder);
		DiseaseGeneMapper.setOrphanetPath(rootDataFolder);
		
		HPOutils.parseOntoAndAssociation();
					
		
		for (int entrez : HPOutils.diseaseGeneMapper.entrez2symbol.keySet()) {
			String entrezStr = entrez + "";
			
			String symbol = HPOutils.diseaseGeneMapper.entrez2symbol.get(entrez);
			
			Gene g = getGene(entrezStr, symbol, Organism.HUMAN);
			geneid2gene.put(g.getId(), g);
			
			// Genes without a disease stay registered but get no annotation.
			if (! HPOutils.diseaseGeneMapper.entrezId2diseaseIds.containsKey(entrez)) {
				continue;
			}
			
			
			
			for (DiseaseId did : HPOutils.diseaseGeneMapper.entrezId2diseaseIds.get(entrez)) {
				
				DiseaseEntry entry = HPOutils.diseaseId2entry.get(did);
				
				if (entry == null) {
					
					continue;
				}
				
				ArrayList<Term> terms = entry.getOrganAssociatedTerms();
				
				for (Term t : terms) {
					
					Term uphenoTerm = uberpheno.getTermIncludingAlternatives(t.getIDAsString());
					

					// Any HPO term that does not resolve in the uberpheno ontology aborts the
					// whole load.
					if (uphenoTerm == null) {
						throw new RuntimeException("not found termid: " + t.getIDAsString());
					}
					
					g.addUberphenoAnnotation(uphenoTerm, Organism.HUMAN);
					
				}
			}
			
		}
		
		// Runs last because position parsing keeps only ids already in geneid2gene.
		parseGenePositionInfo();
		
	}
	

	/**
	 * Works in two passes. The first reads gene_info for each human gene's chromosome. The second
	 * reads positions from gene2accession for genes that are in geneid2gene and have a chromosome.
	 * It then builds the random-pick list and the per-chromosome index. Missing files throw, and
	 * an IOException becomes an unchecked exception.
	 */
	public static void parseGenePositionInfo() {
		
		try{
			
			System.out.println("parse NCBI-gene-info");
			
			
			
			BufferedReader in = null;
					
					
			final String gene_info = "gene_info";
			final String gene_info_gz = "gene_info.gz";
			
			File fileUncompressed = new File(rootDataFolder  + gene_info);
			File fileCompressed   = new File(rootDataFolder + gene_info_gz);
			// The gzip file is preferred when both the compressed and uncompressed versions exist.
			if(fileCompressed.exists()){
				InputStream is = new GZIPInputStream(new FileInputStream(fileCompressed));
				in = new BufferedReader(new InputStreamReader(is));
			}else if(fileUncompressed.exists()){
				in = new BufferedReader( new FileReader(fileUncompressed));
			}else{
				String message="Could not find gene-info file: " + fileUncompressed.getAbsolutePath() + " or " + fileCompressed.getAbsolutePath();
				System.err.println(message);
				throw new RuntimeException(message);
			}
			
			String line = null;
			boolean sawHuman = false;
			
			
		
			HashMap<Integer, String> entrez2chromosome = new HashMap<Integer, String>();
			
			// 9606 is the NCBI taxonomy id of human; human lines form one block
			while ((line = in.readLine()) != null) {
				// Columns used: 1 GeneID, 6 chromosome, 9 gene type. Once human lines have been
				// seen, the first non-human line ends the read, which skips the rest of the file.
				if (line.startsWith("9606\t")) {
					String[] lineElements = line.split("\t");
					int entrezId = Integer.parseInt(lineElements[1]);
					String geneSymbol = lineElements[2].toUpperCase();
					String chromosome = lineElements[6];
					String typeOfGene = lineElements[9];
					String mappings   = lineElements[5];
					
					// Genes of type unknown or pseudo get no chromosome here, so the second pass
					// later gives them no position.
					if (typeOfGene.equals("unknown") || typeOfGene.equals("pseudo")) {
						continue;
					}
					
					entrez2chromosome.put(entrezId, chromosome);
					
					sawHuman = true;
				} else {
					if (sawHuman) {
						break;
					}
				}
			}
			
			in.close();
						
			validChromosomesAL = new ArrayList<String>(24);
			for (int i=1;i<=22;i++) {
				validChromosomesAL.add(i + "");
			}
			validChromosomesAL.add("X");
			validChromosomesAL.add("Y");

			validChromosomesHS = new HashSet<String>(24);
			validChromosomesHS.addAll(validChromosomesAL);
			
			
			
			
			id2position = new HashMap<String, ChromosomePosition>();
			

			
			in = null;
					
			// If the gzip file is missing, in stays null and the check below throws.
			final String gene2accession_gz = gene2accession; 
			if (gene2accession_gz.endsWith(".gz")) {
				 fileCompressed   = new File(rootDataFolder + gene2accession_gz);
				
				if (fileCompressed.exists()) {
					InputStream is = new GZIPInputStream(new FileInputStream(fileCompressed));
					in = new BufferedReader(new InputStreamReader(is));
				}				
			} else {
				in = new BufferedReader( new FileReader(new File(rootDataFolder+gene2accession_gz)));
			}
			
			if (in == null) {
				throw new RuntimeException("gene2accession file missing");
			}
			line = null;
			
			
			// The column indices used below (1 GeneID, 9 start, 10 end, 12 assembly) follow this
			// exact header. Any other first line makes the process exit with status 1.
			String headerLine = in.readLine();
			if (!(headerLine.equals("#Format: tax_id GeneID status RNA_nucleotide_accession.version RNA_nucleotide_gi protein_accession.version protein_gi genomic_nucleotide_accession.version genomic_nucleotide_gi start_position_on_the_genomic_accession end_position_on_the_genomic_accession orientation assembly mature_peptide_accession.version mature_peptide_gi Symbol (tab is used as a separator, pound sign - start of a comment)"))) {
				System.err.println("\n\nSomething changed in the format-declaring first line of gene2accession-file!!!\n\n");
				System.exit(1);
			}
			
			HashSet<String> entrezWithPosition = new HashSet<String>();
						
			while ((line = in.readLine()) != null) {
				boolean verbose = false;
				
				if (line.startsWith("9606\t")) {
					
					// Any GeneID that begins with this fixed prefix turns on tracing prints for
					// its line.
					if(line.startsWith("9606\t28830")) {
						verbose = true;
						
						if (verbose) System.out.println("parsing line: " + line);
					}
					
					String[] splittedLine = line.split("\t");
					String entrezIdString = splittedLine[1];

					// The first accepted line for a gene sets its position, and later lines for
					// that gene are skipped.
					if (entrezWithPosition.contains(entrezIdString)) {
						if (verbose) System.out.println("already contained");
						continue;
					}
					
					
					if (!geneid2gene.containsKey(entrezIdString)) {
						if (verbose) System.out.println("geneid2gene didn't contain this");
						continue;
					}
					
					String assembly = splittedLine[12].toUpperCase();
					// After upper-casing, the assembly must contain both "REFERENCE" and "PRIMARY
					// ASSEMBLY"; lines from other assemblies are ignored.
					if (!assembly.contains("REFERENCE") || !assembly.contains("PRIMARY ASSEMBLY")) {
						if (verbose) System.out.println("not reference assembly");
						continue;
					}
					
						
					
					// A "-" in the start or end column would make Integer.parseInt fail below, so
					// such lines are skipped.
					if (splittedLine[9].contains("-") || splittedLine[10].contains("-")) {
						if (verbose) System.out.println("position invalid (contained -)");
						continue;
					}
					
					int entrezIdInt = Integer.parseInt(entrezIdString);
					
					// Genes with no gene_info chromosome, such as the skipped unknown or pseudo
					// types, get no position.
					if (entrez2chromosome.containsKey(entrezIdInt)) {
						String chromosome = entrez2chromosome.get(entrezIdInt);
						
						// Normalizes the chromosome: "Un" is dropped, "X|Y" becomes "X", "7|Un"
						// becomes "7", and anything still containing "|", such as "1|2", is
						// rejected. A rejected gene is not marked as done, but its later lines
						// reach the same chromosome and are rejected in the same way.
						if (chromosome.equals("Un")){
							continue;
						}
						
						
						if (chromosome.equals("X|Y")) {
							chromosome = "X";
						}

						if (chromosome.contains("|Un")) {
							chromosome = chromosome.replace("|Un", "");
						}
						
						
						if (chromosome.contains("|")) {
							System.out.println("    --- problem chromosome!! " + chromosome);
							continue;
						}

						int startPos = Integer.parseInt(splittedLine[9]);
						int endPos = Integer.parseInt(splittedLine[10]);
						
						ChromosomePosition pos = new ChromosomePosition();
						pos.chromosome = chromosome;
						pos.start = startPos;
						pos.end   = endPos;

						id2position.put(entrezIdString, pos);
						
						
						if (verbose) System.out.println("OINK: " + entrezIdString + " -> " + pos);
						
						entrezWithPosition.add(entrezIdString);
					}
				}
			}
			
			in.close();
		
			
		
			// A list of the ids is needed so getRandomHumanGeneIdWithPosition can index into it.
			allIdsWithPosition = new ArrayList<String>();
			allIdsWithPosition.addAll(id2position.keySet());
			
			
			
			// Runs only after id2position is complete, since the chromosome index is built from
			// it.
			setupListHumanGenesWithPosition();
			
			in.close();
			
		} catch(IOException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
				
		
	}

	
	
	/**
	 * Returns the stored list itself, and returns null for every organism until
	 * setupOrganism2genes has run.
	 */
	public static ArrayList<Gene> getGenesFromOrg(Organism org) {
		return organism2genes.get(org);
	}
	
	
	
	
	/**
	 * Seeding with the current time makes the random picks differ between runs; the static block
	 * runs once, when the class loads.
	 */
	private static final Random rand = new Random();
	static  {
		rand.setSeed(System.currentTimeMillis());
	}
	
	
	/**
	 * Requires parseGenePositionInfo to have run; with an empty list, Random.nextInt(0) throws
	 * IllegalArgumentException.
	 */
	public static String getRandomHumanGeneIdWithPosition() {
		int randIndex = rand.nextInt(allIdsWithPosition.size());
		return allIdsWithPosition.get(randIndex);
	}
	
	
	/**
	 * Groups the positioned ids by chromosome string. A list is created the first time its
	 * chromosome appears, and putting it back each time is harmless. The per-chromosome and total
	 * counts are printed.
	 */
	private static void setupListHumanGenesWithPosition() {
		
		chromosome2humanGeneIds = new HashMap<String, ArrayList<String>>();
		
		for (String geneId : id2position.keySet()) {
			
			ChromosomePosition p = id2position.get(geneId);
			String chromosome = p.chromosome;
						
			ArrayList<String> genesOnChr = null;
			if (chromosome2humanGeneIds.containsKey(chromosome)) {
				genesOnChr = chromosome2humanGeneIds.get(chromosome);
			} else {
				genesOnChr = new ArrayList<String>();
			}
			
			genesOnChr.add(geneId);
			
			chromosome2humanGeneIds.put(chromosome, genesOnChr);			
		}
		
		int sum = 0;
		for (String chr : chromosome2humanGeneIds.keySet()) {
			int size = chromosome2humanGeneIds.get(chr).size();
			System.out.println("   CHR: " + chr + " --> " + size + " genes.");
			sum += size;
		}
		
		System.out.println("Sum all genes: " + sum);
		
	}
	
	
	/**
	 * The seed must be in id2position. The candidates are the seed's chromosome list, with X and Y
	 * pooled. Its genes are ordered by the distance of their start from the seed's start, and the
	 * first numberOfGenes are returned. The seed is always first, at distance 0, and is included
	 * in the count. For autosomes, the sort reorders the list stored in chromosome2humanGeneIds in
	 * place.
	 */
	public static ArrayList<String> getClosestGenes(String randomStartGeneId, int numberOfGenes) {
		ChromosomePosition pos =  id2position.get(randomStartGeneId);
		String chromosomeOfSeed = pos.chromosome;
		final int seedStart = pos.start;
		
		ArrayList<String> genesOnChromosome = getGeneIdsOnChromosome(chromosomeOfSeed);
		
		if (genesOnChromosome.size() < numberOfGenes) {
			throw new RuntimeException("Error here: There are only " + genesOnChromosome.size() + " genes on chromosome: " + chromosomeOfSeed + ". But you requested genes: " + numberOfGenes);
		}
		
		// order by distance of the start position to the seed gene's start
		Collections.sort(genesOnChromosome, new Comparator<String>() {

			@Override
			public int compare(String s1, String s2) {
				ChromosomePosition o1 = id2position.get(s1);
				ChromosomePosition o2 = id2position.get(s2);
				
				int start_o1 = o1.start;
				int start_o2 = o2.start;
				
				// Seed start 1000 with genes at 900, 1050 and 2000 gives distances 100, 50 and
				// 1000, so the order is seed, 1050, 900, 2000. Collections.sort is stable, so
				// genes at equal distance keep their list order.
				int distance1 = Math.abs(start_o1 - seedStart);
				int distance2 = Math.abs(start_o2 - seedStart);		
				
				return distance1 - distance2;
			}
			
		});
		
		ArrayList<String> surroundingGenes = new ArrayList<String>();
		surroundingGenes.addAll(genesOnChromosome.subList(0, numberOfGenes));
		return surroundingGenes;
	}

	
	
	/**
	 * Returns the stored list itself, with X and Y kept separate; it is null for a chromosome with
	 * no positioned gene.
	 */
	public static ArrayList<String> getGenesOnChromosomeXsepFromY(String chromosome) {
		return chromosome2humanGeneIds.get(chromosome);
	}
	
	
	/**
	 * X and Y are treated as one pool, copied into a new list on each call, so both keys must be
	 * present. Other chromosomes return the stored list itself.
	 */
	public static ArrayList<String> getGeneIdsOnChromosome(String chromosome) {
		
		if (chromosome.equals("X") || chromosome.equals("Y")) {
			ArrayList<String> xygenes = new ArrayList<String>();
			xygenes.addAll(chromosome2humanGeneIds.get("X"));
			xygenes.addAll(chromosome2humanGeneIds.get("Y"));
			return xygenes;
		} else {
			return chromosome2humanGeneIds.get(chromosome);
		}
	}
	
	

	
	/**
	 * Copies the file with anonymous ids rewritten, parses the copy, records the original names,
	 * and merges each set of equivalent terms into one representative. It then builds the slim
	 * graph view and writes an HP/MP/ZP-only OBO file with a synthetic root beside the input.
	 */
	public static void parseUberpheno(String file) {
		
		
		final String uphenoFileOrig = file;
		final String uphenoMod = uphenoFileOrig + "_mod";
		
		// rewrite anonymous ids so that the OBO parser accepts them
		try {
			BufferedReader in = new BufferedReader(new FileReader(uphenoFileOrig));
			BufferedWriter out = new BufferedWriter(new FileWriter( uphenoMod));

			String line;
			while ((line = in.readLine()) != null) {
				// The ": :_" form must be rewritten first: ": :_x" becomes ": UPHENO_ANON:_x", and
				// the second rule no longer matches. In the reverse order, the result would be ":
				// UPHENO_ANON:__x".
				if (line.contains(": :_")) {
					line = line.replaceAll(": :_", ": UPHENO_ANON:_");
				}
				if (line.contains(": :")) {
					line = line.replaceAll(": :", ": UPHENO_ANON:_");
				}
						
				// "id: _:b1" becomes "id: UPHENO_ANON:b1", and equivalent_to lines are rewritten
				// the same way so they still point at those ids.
				if (line.startsWith("id: _:")) {
					line = line.replace("id: _:", "id: UPHENO_ANON:");
				}
				
				if (line.startsWith("equivalent_to: _:")) {
					line =  line.replace("equivalent_to: _:", "equivalent_to: UPHENO_ANON:");
				}
				
				out.write(line + "\n");
			}

			out.close();
			in.close();
			
		} catch (IOException e) {
			// An IOException is only printed, so the parser then reads whatever the "_mod" file
			// contains.
			e.printStackTrace();
		}
		
		
		
		OBOParser oboParser = new OBOParser(uphenoMod);
		try {
			System.out.println(oboParser.doParse());
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (OBOParserException e) {
			throw new RuntimeException(e);
		}
		
		TermContainer termContainer = new TermContainer(oboParser.getTermMap(), oboParser.getFormatVersion(), oboParser.getDate());		
		uberpheno = new Ontology(termContainer);
		
		
		// Names are recorded before the merge changes terms.
		for (Term t : uberpheno) {
			termid2origName.put(t.getIDAsString(), t.getName());
			
			for (TermID at: t.getAlternatives()){
				termid2origName.put(at.toString(), t.getName());
			}
		}

		
		// group equivalent terms into clusters, joining clusters that share a term
		HashMap<Term, EquivalenceCluster> term2eqCluster = new HashMap<Term, EquivalenceCluster>();
		// Clusters are joined whenever they share a term. For example, A≡B gives {A,B}, C≡D gives
		// {C,D}, and B≡C then moves C and D into B's cluster and points them at it. Equivalent ids
		// that are not in the ontology are printed and skipped.
		for (Term uphenoterm : uberpheno) {
			if (uphenoterm.getEquivalents()==null || uphenoterm.getEquivalents().length < 1) {
				continue;
			}
			
			for (TermID id : uphenoterm.getEquivalents()) {
				Term eqTerm = uberpheno.getTerm(id);
				
				if (eqTerm == null) {
					System.out.println("eqTerm was null");
					System.out.println(" id was: " + id);
					System.out.println(" was set as equivalent of : " + uphenoterm);
					continue;
				}
				
				EquivalenceCluster eqCluster;
				if (term2eqCluster.containsKey(eqTerm)) {
					eqCluster = term2eqCluster.get(eqTerm);

					if (term2eqCluster.containsKey(uphenoterm)) {
						EquivalenceCluster eqCluster2 = term2eqCluster.get(uphenoterm);
						for (Term t : eqCluster2.equivalentTerms) {
							eqCluster.equivalentTerms.add(t);
							term2eqCluster.put(t, eqCluster);
						}
						eqCluster.equivalentTerms.add(eqTerm);
						term2eqCluster.put(eqTerm, eqCluster);
						eqCluster2 = null;
					}
				} else {
					if (term2eqCluster.containsKey(uphenoterm)) {
						eqCluster = term2eqCluster.get(uphenoterm);
					} else {
						eqCluster = new EquivalenceCluster();
					}
				}
				

				eqCluster.equivalentTerms.add(eqTerm);
				eqCluster.equivalentTerms.add(uphenoterm);						
				term2eqCluster.put(eqTerm, eqCluster);
				term2eqCluster.put(uphenoterm, eqCluster);
			}
		}
		
		
		// Collapses the per-term map values into distinct clusters, only to print how many there
		// are.
		HashSet<EquivalenceCluster> clusters = new HashSet<EquivalenceCluster>();
		clusters.addAll(term2eqCluster.values());
		
		System.out.println("size: " + clusters.size());
		
		
		// Each cluster is reached through each of its member terms, and the cluster's other terms
		// are merged into the representative it picks.
		for (EquivalenceCluster eqCluster : term2eqCluster.values()) {
			eqCluster.selectRepresentative();

			uberpheno.mergeTerms(eqCluster.rep, eqCluster.restOfCluster);			
			
		}
				
		
		// The slim view is taken after merging, so ancestor queries and IC counts use the merged
		// graph.
		uberphenoSlim= uberpheno.getSlimGraphView();
		
		
		String uphenoRootId = "UBERPHENO:00000001";
		String uphenoRootName = "UBERPHENO_ROOT";
		
		
		
		try {
			
			
			BufferedWriter out = new BufferedWriter( new FileWriter( uphenoFileOrig + "_merged.obo"));
			
			System.out.println("writing to " + uphenoFileOrig + "_merged.obo");
			
			out.write("format-version: 1.2\ndate: 20:01:2012 06:00\ndefault-namespace: uberpheno_yadda\n\n\n");
			out.write("[Term]\n");
			out.write("id: " + uphenoRootId + "\n");
			out.write("name: " + uphenoRootName + "\n\n");
			
			
			for (Term t : uberpheno) {
				
				// Only HP, MP and ZP terms are written; terms with other prefixes and their links
				// are left out.
				String idPrefix = t.getID().getPrefix() + "";
				if (!(idPrefix.equals("HP") || idPrefix.equals("MP") || idPrefix.equals("ZP"))) {
					continue;
				}
								
				out.write("[Term]\n");
				out.write("id: " + t.getIDAsString() + "\n");
				out.write("name: " + t.getName() + "\n");
				

				HashSet<TermID> altHs = new HashSet<TermID>(t.getAlternatives());
				
				
				
				for (TermID altTermID : altHs) {
					// A term's own id is left out of its alt_id lines.
					if (altTermID.equals(t.getID())) {
						continue;
					}
					
					out.write("alt_id: " + altTermID.toString() + "\n");
				}
				
				
				HashSet<Term> parentsHash = new HashSet<Term>(uberphenoSlim.getParents(t));
				
				boolean wroteParent = false;
				for (Term p : parentsHash) {
					
					String idPrefixParent = p.getID().getPrefix() + "";
					if (!(idPrefixParent.equals("HP") || idPrefixParent.equals("MP") || idPrefixParent.equals("ZP"))) {
						continue;
					}
					
					
					// Resolving the parent through alternatives writes a merged-away parent under
					// its representative's id.
					Term pp = uberpheno.getTermIncludingAlternatives(p.getIDAsString());
						
					// A parent that resolves to the term itself would give a self-loop, so it is
					// skipped.
					if (pp.getIDAsString().equals(t.getIDAsString()) || pp.equals(t)  ) {
						continue;
					}
					

					// When the static flag is on, three parent links, matched by child and parent
					// name ignoring case, are left out.
					if(doManualBugFixes) {
						
						if (
								(t.getName().equalsIgnoreCase("Long fingers") && 
								 pp.getName().equalsIgnoreCase("Abnormality of toe")) 

								 || (t.getName().equalsIgnoreCase("Abnormality of ion homeostasis") && 
								 pp.getName().equalsIgnoreCase("abnormal blood homeostasis")) 
								 
								 || (t.getName().equalsIgnoreCase("Short digit") && 
								 pp.getName().equalsIgnoreCase("Aplasia/Hypoplasia of toe"))) {
							
							continue;
						}
					}
					
					out.write("is_a: " + pp.getIDAsString() + " ! " + pp.getName() + "\n");
					wroteParent = true;
				}
				
				// A term with no kept parent is attached to the synthetic root, so the written
				// file has a single root.
				if (!wroteParent) {
					out.write("is_a: " + uphenoRootId + " ! " + uphenoRootName + "\n");
				}
				
				out.write("\n");				
				
			}
			
			out.close();
			
			} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Reads a tab-separated file whose header line starts with "Disease ID\tDisease Name"; column
	 * 6 must be an HP id that resolves, or the method throws. The HashSet removes duplicate terms,
	 * so the returned list has arbitrary order.
	 */
	public static ArrayList<Term> parseDiseaseAnnotations(String featuresFile) throws IOException {
		
		BufferedReader in = new BufferedReader(new FileReader(new File(featuresFile)));
		String line = null;
		HashSet<Term> terms = new HashSet<Term>();
		while ((line = in.readLine()) != null) {
			if (line.startsWith("Disease ID\tDisease Name")) {
				continue;
			}
			
			
			String[] elementsOfLine = line.split("\t");
			String hpTermId = elementsOfLine[6];
			if (!hpTermId.startsWith("HP:")) {
				throw new RuntimeException("Error parsing HP-id from line: " + line);
			}
			
			Term t = uberpheno.getTermIncludingAlternatives(hpTermId);
			if (t == null) {
				throw new RuntimeException("not found termid: " + hpTermId);
			}
			
			terms.add(t);
			
		}
		in.close();
		
		ArrayList<Term> termsAl = new ArrayList<Term>(terms.size());
		termsAl.addAll(terms);
		return termsAl;
	}
	
	
	/**
	 * folderWithGenelists must be a directory, since listFiles returns null otherwise. Each file
	 * named like "MIM-123456_Some name.txt" gives database OMIM, id "123456" and name "Some name".
	 * DECIPHER is the only other accepted prefix; any other prefix throws. Hidden files and names
	 * that don't match are skipped. The caller owns outCNV2genes, which is written to but not
	 * closed.
	 */
	public static HashMap<DiseaseEntry, ArrayList<String>> parseGenelistFiles(final String folderWithGenelists, final String outFileGenesWithProblems, BufferedWriter outCNV2genes) throws IOException {
		
		
		File dir = new File(folderWithGenelists);
		File[] files = dir.listFiles();
		
		BufferedWriter outInvalid = new BufferedWriter( new FileWriter(outFileGenesWithProblems) );
		
		
		HashMap<DiseaseEntry, ArrayList<String>> omim2genes = new HashMap<DiseaseEntry, ArrayList<String>>();
		for(File file : files){
			String currentFileName = file.getName();
			if(currentFileName.startsWith(".")){
				continue;
			}
			System.out.println("current file in parseGenelistFiles:" + currentFileName);

			
			
			Pattern p = Pattern.compile("(.+)-(\\d+)_(.+).txt");
			
			Matcher m = p.matcher(currentFileName);
						
			if (m.find()) {
				
				String databaseName = m.group(1);
				String id = m.group(2);
				String name = m.group(3);
				
				DiseaseId.DiseaseDatabase db = null;
				if (databaseName.equals("MIM")) {
					db = DiseaseId.DiseaseDatabase.OMIM;
				}
				if (databaseName.equals("DECIPHER")) {
					db = DiseaseId.DiseaseDatabase.DECIPHER;
				}
				
				
				if (db == null) {
					throw new RuntimeException("invalid file: " + currentFileName);
				}
				
				
				
				DiseaseId dId = new DiseaseId(db, id);
				DiseaseEntry d = new DiseaseEntry(dId);
				
				d.setName(name);
				
				
				BufferedReader in = new BufferedReader(new FileReader( file ));
				String line = null;
				ArrayList<String> theGenes = new ArrayList<String>();

				outInvalid.write("problematic cases in file : " + currentFileName + "\n");
				
				int lines = 0;
				int problems = 0;
				int noPosition = 0;
				
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if(line.equals("")){
						continue;
					}
					String[] lineElements = line.split("\t");
					
					lines++;
					
					// Lines must hold exactly two tab-separated fields, with the Entrez id second;
					// other lines are counted as problems.
					if(lineElements.length!=2){
						outInvalid.write("invalid line: " + line + "\n");
						System.out.println("problematic line in gene-list-file: " + currentFileName);
						problems++;
						continue;
					}
					
					String entrezId = lineElements[1].trim();
					
					// Only genes with a known position are kept, so parseGenePositionInfo must
					// have run first.
					if (!id2position.containsKey(entrezId)) {
						outInvalid.write(" .. could not find gene for line: " + line + "\n");
						noPosition++;
						
						continue;
					}
					
					
					theGenes.add(entrezId);
				}
				
				
				System.out.println("storing genes for disease: " + d.toString() + " -> (" + theGenes.size()+") "+ theGenes);
				omim2genes.put(d, theGenes);
				
				// Writes per-disease counts: non-empty lines, malformed lines, and lines whose
				// gene had no position.
				outCNV2genes.write(d.getName() + "\t" + d.getDiseaseIdAsString() + "\t" + lines + "\t" + problems + "\t" + noPosition + "\n" );
				
				in.close();
			} else {
				System.out.println(" ... skipped ...");
			}
			
			
		}
		outInvalid.close();

		return omim2genes;
	}
	
	
	/**
	 * Every annotation is spread to the terms getAncestors returns in the slim graph. A gene is
	 * stored in a set per term, so two sibling annotations under a parent P add the gene to P only
	 * once. The gene counts then give the IC through calculateTermIC.
	 */
	public static void calculateInformationContentUberpheno() {
				term2geneids = new HashMap<Term, HashSet<String>>();
				for(String geneId : geneid2gene.keySet()) {
					Gene g = geneid2gene.get(geneId);
					HashSet<Term> termsOfGene = g.getAnnotations();
					
					for(Term annotated : termsOfGene) {
						
						// annotations may refer to terms that were merged away
						if (!uberphenoSlim.vertex2Index.containsKey(annotated)) {
							// getTermIncludingAlternatives finds the term that now carries the old
							// id as an alternative, so counts land on graph vertices.
							annotated = uberpheno.getTermIncludingAlternatives(annotated.getIDAsString());
						}
						
						
						for(Term annotatedAndInduced : uberphenoSlim.getAncestors(annotated)) {
							HashSet<String> genesForTerm;
							
							if (term2geneids.containsKey(annotatedAndInduced)) {
								genesForTerm = term2geneids.get(annotatedAndInduced); 
							} else {
								genesForTerm = new HashSet<String>();
							}
							
							genesForTerm.add(geneId);
							term2geneids.put(annotatedAndInduced, genesForTerm);
						}
					}
				}
						
				// Requires the ontology root to hold at least one gene, since calculateTermIC
				// reads the root's count.
				uberphenoterm2informationContent = calculateTermIC(term2geneids, uberpheno);
	}
	
	
	
	/**
	 * Holds terms declared equivalent. rep and restOfCluster stay null until selectRepresentative
	 * runs.
	 */
	static class EquivalenceCluster {
		private HashSet<Term> equivalentTerms = new HashSet<Term>(); 
		private Term rep;
		private HashSet<Term> restOfCluster = null;
	
		public void selectRepresentative() {
			System.out.println("select represantative for: ");
			for (Term t : equivalentTerms) {
				System.out.println("  - " + t);
			}
			
			HashMap<Term, Integer> term2score = new HashMap<Term, Integer>();
			
			// prefer HP over MP over ZP over named other terms
			for (Term t : equivalentTerms) {
				if (t.getIDAsString().startsWith("HP")) {
					term2score.put(t, 5);
				} else if (t.getIDAsString().startsWith("MP")) { 
					term2score.put(t, 4);
				} else if (t.getIDAsString().startsWith("ZP")) { 
					term2score.put(t, 3);
				} else if (!t.getName().contains(":")){
					term2score.put(t, 2);
				} else {
					term2score.put(t, 1);
				}
			}
			
			
			ArrayList<Term> terms = new ArrayList<Term>();
			terms.addAll(term2score.keySet());
			Collections.sort(terms, new TermScoreComparator(term2score));
			
			// rep is whichever term TermScoreComparator places first after sorting by the scores
			// above.
			rep = terms.get(0);
			
			
			// A fresh set on each call holds every member except rep; this is the set passed to
			// mergeTerms.
			restOfCluster = new HashSet<Term>();
			
			for (Term t : equivalentTerms) {
				if (t.equals(rep)) {
					continue;
				}
				
				restOfCluster.add(t);
			}
		}
		
	}
	
	/**
	 * Accepts primary or alternative ids and throws when the slim view returns no ancestor list.
	 */
	public static ArrayList<Term> getAncestorsOfUberphenoTermId(String idAsString) {
		Term t = uberpheno.getTermIncludingAlternatives(idAsString);
		ArrayList<Term> ancestors = uberphenoSlim.getAncestors(t);
		
		if (ancestors == null) {
			throw new RuntimeException("Problem retrieving uberpheno-ancestors of " + idAsString + " with term " + t);
		}
		
		return ancestors;
	}
	
	/**
	 * Accepts primary or alternative ids and throws when the slim view returns no descendant list.
	 */
	public static ArrayList<Term> getDescendantsOfUberphenoTermId(String idAsString) {
		Term t = uberpheno.getTermIncludingAlternatives(idAsString);
		ArrayList<Term> descendants = uberphenoSlim.getDescendants(t);
		
		if (descendants == null) {
			throw new RuntimeException("Problem retrieving uberpheno-descendents of " + idAsString + " with term " + t);
		}
		
		return descendants;
	}
	
	
	
	/**
	 * chromosome holds the normalized string ("1" to "22", "X", "Y" or other single values), and
	 * start and end come from gene2accession columns 9 and 10.
	 */
	public static class ChromosomePosition {
		public String chromosome;
		public int start;
		public int end;
	}
	

	/**
	 * With -h, help is printed and nothing is set. Required options are checked in a fixed order,
	 * and only the first missing one is reported. The -s flag is set before that check, so it
	 * stays set even when an error is thrown. The static fields are assigned only after every
	 * check and the IC parse succeed.
	 */
	public static void parseArguments(String[] args) throws ParseException {
		
		CommandLineParser commandLineParser = new BasicParser();
		
		Options options = new Options();
		
		Option uberphenoOboFileOpt = new Option("u", "uberpheno-obofile", true, "The ontology (obo) generated by GULO.");
		options.addOption(uberphenoOboFileOpt);
		
		Option dataDirOpt = new Option("d", "data-dir", true, "This directory MUST contain all the data required!");
		options.addOption(dataDirOpt);
		
		Option geneListDirOpt = new Option("g", "genelist-dir", true, "The directory that contains the gene lists. Filenames: <ID>_<name>.txt!");
		options.addOption(geneListDirOpt);
		
		Option annotationsFileOpt = new Option("a", "annotations-dir", true, "The directory that contains HPO-terms of the diseases/patients. Filenames: <DB>-<ID>_name.tab!");
		options.addOption(annotationsFileOpt);			
		
		Option outfolderOpt = new Option("o", "output-dir", true, "The root results output folder!");
		options.addOption(outfolderOpt);
		
		Option icCutoffOpt = new Option("i", "ic-cutoff", true, "The minimum IC for the common ancestors in order to obtain a link/hit in the phenogram!");
		options.addOption(icCutoffOpt);
		
		Option help = new Option("h", "help", false, "print this (help-)message");
		options.addOption(help);
		
		
		Option skipCutoffGenesVsTermsOpt = new Option("s", "skip-cutoff-genes-vs-terms", false, "Provide this option to prevent the use of the cutoff between the number of genes and the number of HPO terms. If this is not given diseases with too many genes compared to the number of terms are excluded.");
		options.addOption(skipCutoffGenesVsTermsOpt);		
				
		
		CommandLine commandLine = commandLineParser.parse(options, args);
		
		HelpFormatter formatter = new HelpFormatter();
		
		if (commandLine.hasOption(help.getOpt()) || commandLine.hasOption(help.getLongOpt())) {
			formatter.printHelp("jar-file", options);
			return;
		}
		
		String uberphenoFilePath = getOption(uberphenoOboFileOpt, commandLine);
		String dataFolder = getOption(dataDirOpt, commandLine);		
		String geneListDir = getOption(geneListDirOpt, commandLine);
		String annotationsDir = getOption(annotationsFileOpt, commandLine);
		String icCutOffString = getOption(icCutoffOpt, commandLine);
		String outFolder = getOption(outfolderOpt, commandLine);
		

		String parameterError = null;
		if (uberphenoFilePath == null) {
			parameterError = "Please provide uberpheno obo file -" + uberphenoOboFileOpt.getOpt() + " or --" + uberphenoOboFileOpt.getLongOpt();
		} else if (dataFolder == null) {
			parameterError = "Please provide data folder -" + dataDirOpt.getOpt() + " or --" + dataDirOpt.getLongOpt();
		} else if (geneListDir == null) {
			parameterError = "Please provide a gene list folder -" + geneListDirOpt.getOpt() + " or --" + geneListDirOpt.getLongOpt();
		} else if (annotationsDir == null) {
			parameterError = "Please provide an annotation folder -" + annotationsFileOpt.getOpt() + " or --" + annotationsFileOpt.getLongOpt();
		} else if (outFolder == null) {
			parameterError = "Please provide a folder were the result-files will be put using the option -" + outfolderOpt.getOpt() + " or --" + outfolderOpt.getLongOpt();
		} else if (icCutOffString == null) {
			parameterError = "Please provide an IC cutoff value -" + icCutoffOpt.getOpt() + " or --" + icCutoffOpt.getLongOpt();
		}
		
		if (commandLine.hasOption(skipCutoffGenesVsTermsOpt.getOpt()) || commandLine.hasOption(skipCutoffGenesVsTermsOpt.getLongOpt())) {
			skipCutoffGenesVsTerms=true;
		}		
		
		if (parameterError != null) {
			String className = UberphenoUtil.class.getSimpleName();
			formatter.printHelp(className, options);
			throw new IllegalArgumentException(parameterError);
		}
		
		if (!(new File(uberphenoFilePath).exists())) {
			throw new IllegalArgumentException("Uberpheno obo file does not exist!");
		}
		
		if (!(new File(geneListDir).isDirectory())) {
			throw new IllegalArgumentException("Gene list dir does not exist or is not a directory!");
		}
		
		
		if (!(new File(annotationsDir).isDirectory())) {
			throw new IllegalArgumentException("Annotation list dir does not exist or is not a directory!");
		}
		
		
		// The output folder is only checked for existence, not for being a directory.
		if (!(new File(outFolder).exists())) {
			throw new IllegalArgumentException("Output folder does not exist or is not a directory!!");
		}
		
		double icCutOfDouble = -1;
		try {
			icCutOfDouble = Double.parseDouble(icCutOffString);
		} catch( NumberFormatException e ) {
			throw new IllegalArgumentException("Can't parse IC cutoff: " + e.getLocalizedMessage());
		}
	
		uberpheno_obo = uberphenoFilePath;
		rootDataFolder = dataFolder;
		genelistFolder = geneListDir;
		annotationsFolder = annotationsDir;
		outputFolder = outFolder;
		icCutoff = icCutOfDouble;
		
	}
	
	
	/**
	 * The short name is checked first, and the long name is used only when the short one is
	 * absent.
	 */
	public static String getOption(Option opt, CommandLine commandLine) {
		String val = null;		
		
		if (commandLine.hasOption(opt.getOpt())) {
			val = commandLine.getOptionValue(opt.getOpt());
		} else if (commandLine.hasOption(opt.getLongOpt())) {
			val = commandLine.getOptionValue(opt.getLongOpt());
		}
		
		return val;
	}
	
	
}
