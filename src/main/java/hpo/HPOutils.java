/*
 * Loads the Human Phenotype Ontology from an OBO file and a tab-separated disease annotation file
 * into static maps. It builds the graph views, the lookups by alternative id, name and synonym,
 * the disease entries and the term-to-disease sets that feed the information content. Genes are
 * then linked through DiseaseGeneMapper, in both directions between terms and Entrez ids. The
 * usual order is setOboFile, setMim2termFile, and optionally setBioDataPath and setLogger,
 * followed by parseOntoAndAssociation. Every other method reads the shared static state that call
 * fills in. Further helpers reduce term sets to their most specific members, count paths, read and
 * write matrices, R script fragments and annotation files, and parse single-disease files by their
 * header names.
 */
package hpo;

import Jama.Matrix;

import hpo.similarity.SimilarityUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ontologizer.go.OBOParser;
import ontologizer.go.OBOParserException;
import ontologizer.go.Ontology;
import ontologizer.go.Term;
import ontologizer.go.TermContainer;
import ontologizer.go.TermID;

import sonumina.math.graph.SlimDirectedGraphView;

/**
 * All members are static, so every caller shares one loaded ontology and one annotation set;
 * reloading replaces some maps and leaves others, such as term2entrezIds and entrezId2terms,
 * accumulating.
 */
public class HPOutils {

	
	/**
	 * Keys that readIndicesFromHeader maps column titles onto; readAnnotationsFromBerkeleyFile
	 * then looks up each field's position by these keys.
	 */
	static enum ColumnHeaders {Disease_ID, Disease_Name, Gene_ID , Gene_Name , Genotype, Gene_Symbol, Phenotype_ID , Phenotype_Name , Entity_ID ,
		Entity_Name , Quality_ID, Quality_Name, Add_Entity_ID, Add_Entity_Name, Inheritance_ID , Inheritance_Name , Onset_ID, Onset_Name,
		Evidence_ID, Evidence_Name, Frequency, Abnormal_ID, Abnormal_Name, Description, Orthologs, Pub, Date_Created, SEX_ID, SEX_Name,
		NEGATION_ID, NEGATION_NAME, ASSIGNED_BY
	};

	
	
	/**
	 * Branch of the ontology a term belongs to, as decided by getSubontology from descendant
	 * checks against the root id constants.
	 */
	public static enum Subontology {ORGANABNORMALITY,INHERITANCE, MODIFIER, MORTALITY_AGING};

	/**
	 * Full ontology, set by parseOntology; nearly every other method dereferences it, so
	 * parseOntology has to run first.
	 */
	public static Ontology hpo = null;
	/**
	 * Graph view of hpo used for the ancestor, descendant and isDescendant queries throughout.
	 */
	public static SlimDirectedGraphView<Term> hpoSlim = null;

	/**
	 * Ontology restricted to terms under organAbnormalityRootId; information content,
	 * term2diseases and the level-one child lookups use this subgraph instead of the full
	 * ontology.
	 */
	public static Ontology organAbnormalitySubgraph = null;
	public static SlimDirectedGraphView<Term> organAbnormalitySubgraphSlim= null;
	

	/**
	 * Both paths must be set before parseOntoAndAssociation; they are passed directly to the OBO
	 * parser and the FileReader.
	 */
	public static String oboFile = null;
	public static String mim2termFile = null;
	/**
	 * When null, setupGeneLinks creates no mapper and parseOntoAndAssociation skips
	 * setupLinksTermsGenes.
	 */
	public static String biodataPath = null;
	
	/**
	 * Replaced by a new map at the start of parseAssociations; each disease appears once, with all
	 * of its annotation lines merged into one entry.
	 */
	public static HashMap<DiseaseId, DiseaseEntry> diseaseId2entry = new HashMap<DiseaseId, DiseaseEntry>();
	/**
	 * Filled at the end of parseAssociations from term2diseases over the organ abnormality
	 * subgraph.
	 */
	public static HashMap<Term, Double> term2informationContent = new HashMap<Term, Double>();
	
	/**
	 * Each term maps to the diseases annotated with it or with any of its descendants in the organ
	 * abnormality subgraph.
	 */
	public static HashMap<Term, HashSet<DiseaseId>> term2diseases = new HashMap<Term, HashSet<DiseaseId>>();

	/**
	 * Filled by setupLinksTermsGenes and never cleared there, so a second call adds to the
	 * existing sets.
	 */
	public static HashMap<Term, HashSet<Integer>> term2entrezIds = new HashMap<Term, HashSet<Integer>>();
	public static HashMap<Integer, ArrayList<Term>> entrezId2terms = new HashMap<Integer, ArrayList<Term>>();
	
	
	/**
	 * Rebuilt at the start of setupGeneLinks; holds diseases whose mapper result is non-null and
	 * non-empty.
	 */
	private static  HashSet<DiseaseId> diseasesWithGene = new HashSet<DiseaseId>(); // all disease entries with at least one disease gene
	public static HashSet<DiseaseId> diseasesWithMinNumTerms;  // disease entries with at least minimalNumberOfTerms

	/**
	 * Built by setupGeneLinks in the iteration order of diseasesWithGene, which is a HashSet, so
	 * the order is not stable.
	 */
	public static ArrayList<DiseaseId> diseasesWithGeneAndMinNumTerms; // all disease entries with at least one disease gene
																	// and with at least minimalNumberOfTerms
	public static ArrayList<Integer> genesOfOmimsWithMinNumTerms; // entrez gene ids of the filtered entries
	/**
	 * Union of the genes of diseasesWithGeneAndMinNumTerms; genesOfOmimsWithMinNumTerms is a list
	 * copy of this set.
	 */
	public static HashSet<Integer> genesOfOmimsWithMinNumTermsHashSet;
	
	
	
	/**
	 * Remains null when biodataPath is null; setupLinksTermsGenes and
	 * getHPOTermsForAllGenesRestrictedBy dereference it without a check.
	 */
	public static DiseaseGeneMapper diseaseGeneMapper = null;


	// filter for diseases to be considered. There needs to be at least num terms
	private static int minimalNumberOfTerms = 1;


	public final static String biologicalProcessDomain = "Process";
	public final static String molecularFunctionDomain = "Function";
	public final static String cellularComponentDomain = "Component";


	/**
	 * Cache from an inheritance term to the terms collected by the walk in parseAssociations,
	 * meaning those whose parents include inheritanceRootId.
	 */
	public static HashMap<Term,HashSet<Term>> term2inheritanceChilds = new HashMap<Term,HashSet<Term>>();
	/**
	 * Overwritten on each inheritance annotation line, so a disease with several inheritance terms
	 * keeps the set from its last one.
	 */
	public static HashMap<DiseaseId,HashSet<Term>> diseaseId2inheritanceChilds = new HashMap<DiseaseId,HashSet<Term>>();

	public static HashMap<DiseaseId,HashSet<Term>> diseaseId2inheritanceAnnotation = new HashMap<DiseaseId,HashSet<Term>>();
	public static HashMap<DiseaseId,HashSet<Term>> diseaseId2onsetAnnotation = new HashMap<DiseaseId,HashSet<Term>>();
	public static HashMap<DiseaseId,HashSet<Term>> diseaseId2organAbnAnnotation = new HashMap<DiseaseId,HashSet<Term>>();

	

	/**
	 * parseAssociations skips annotations made directly to the first three roots; the is...Term
	 * tests check whether a term descends from these roots.
	 */
	public final static String inheritanceRootId = "HP:0000005";
	public final static String modifierRootId = "HP:0012823";
	public final static String organAbnormalityRootId = "HP:0000118";
	public final static String mortalityRootId = "HP:0040006";
	
	
	
	
	/**
	 * The greedy group captures everything from after "MODIFIER:" up to the last semicolon;
	 * "MODIFIER:mild; x" yields "mild", and "MODIFIER:a;b;" yields "a;b".
	 */
	private static final Pattern modifierPattern = Pattern.compile("MODIFIER:(.+);");

	
	/**
	 * Every log call is guarded by a null check, so without setLogger all logging is skipped.
	 */
	private static Logger logger = null;

	
	/**
	 * Only controls the diagnostic printing in the evidence-code overload of cleanUpAssociation.
	 */
	public  static boolean verbose = false;
	

	
	/**
	 * The four lookups are rebuilt by createAlternativePrimaryIDmap; alternativeId2term resolves
	 * obsolete or secondary ids during parsing.
	 */
	public static       HashMap<String, Term>          alternativeId2term;
	private static       HashMap<Term, String>          term2idAsString;
	public static       HashMap<Term, String>          term2nameUC;
	/**
	 * Holds entries only for terms whose getSynonyms() is non-null.
	 */
	public static       HashMap<Term, String[]>        term2synonymsUC;



	/**
	 * Requires diseaseId2entry to be filled, which parseAssociations does, and
	 * minimalNumberOfTerms to be set beforehand. It derives the disease and gene filter
	 * collections from the mapper and the organ-associated term counts.
	 */
	public static void setupGeneLinks(){

		// set a reference to the same logger in the disesaseGeneMapper
		if (logger != null)
			DiseaseGeneMapper.logger = logger;

		// Reset so repeated calls do not keep diseases from an earlier mapper.
		diseasesWithGene = new HashSet<DiseaseId>();
		if (biodataPath != null){
			// The mapper receives the entry map itself, so it sees the diseases parsed so far.
			diseaseGeneMapper   = new DiseaseGeneMapper(HPOutils.biodataPath,diseaseId2entry);



			for (DiseaseId diseaseID: diseaseId2entry.keySet()){
				HashSet<Integer> entrezIds = diseaseGeneMapper.getEntrezFromDisease(diseaseID);
				
				if (logger != null) 
					logger.info("for omimid: " + diseaseID+ " --> genes: " + entrezIds);
				
				// A null result and an empty set are treated alike: the disease is left out of
				// diseasesWithGene.
				if (entrezIds != null){
					if (entrezIds.size() > 0)
						diseasesWithGene.add(diseaseID);
				}
			}
		}
		else {
			System.out.println("WARNING: NO DISEASE-GENE-MAPPER INITIALIZED!!");
		}
		

		// Only organ-associated terms are counted. With the default minimum of 1, a disease
		// annotated only with inheritance or onset terms is excluded.
		diseasesWithMinNumTerms = new HashSet<DiseaseId> ();
		System.out.println("mim2entry.size(): "+ diseaseId2entry.size());

		// enforce the mininmal num of terms restriction
		for (DiseaseEntry diseaseEntry: diseaseId2entry.values()){


			if (diseaseEntry.getOrganAssociatedTerms().size()>= minimalNumberOfTerms){
				diseasesWithMinNumTerms.add(diseaseEntry.getDiseaseId());
			}
		}

		
		System.out.println("Disease entries with at least one known disease gene: " + diseasesWithGene.size());
		System.out.println("Disease entries with at least " + minimalNumberOfTerms + " HPO term(s) (from phenotypic abn.): " + diseasesWithMinNumTerms.size());
		
		// diseaseEntries with genes and with the minNumTerms rule:
		diseasesWithGeneAndMinNumTerms = new ArrayList<DiseaseId>();






		// Reset so genes from an earlier run do not carry over.
		genesOfOmimsWithMinNumTermsHashSet = new HashSet<Integer>();

		
		// go through all disease Ids that have disease genes and apply the minNumTerms filter
		for (DiseaseId diseaseId: diseasesWithGene){

			// this mim id fulfills both conditions
			if (diseasesWithMinNumTerms.contains(diseaseId)){

				boolean addOmim = false;

				// Reached only for diseases in diseasesWithGene, which stays empty when
				// biodataPath is null, so the null mapper is not dereferenced on that path.
				HashSet<Integer> entrezIds = diseaseGeneMapper.getEntrezFromDisease(diseaseId);

				// and add all its disease genes
				for (int entrezId: entrezIds){
						genesOfOmimsWithMinNumTermsHashSet.add(entrezId);
						addOmim = true;

				} // end for: all genes a omim was associated to

				if (addOmim)
					diseasesWithGeneAndMinNumTerms.add(diseaseId);

			} // end if: omim meed the min-num-terms filter
		}
		
		// List copy of the set, so its order follows HashSet iteration.
		genesOfOmimsWithMinNumTerms = new ArrayList<Integer>();
		genesOfOmimsWithMinNumTerms.addAll(genesOfOmimsWithMinNumTermsHashSet);


	}
	
	
	
	/**
	 * Order matters. Associations resolve term ids through hpo and alternativeId2term, so the
	 * ontology is parsed first. Gene links iterate the parsed entries. The term-gene links
	 * dereference diseaseGeneMapper, which exists only when biodataPath was set.
	 */
	public static void parseOntoAndAssociation(){
		
		
		parseOntology();
		
		if (logger != null) logger.info("start parsing associations...");
		
		
		parseAssociations();
		
		
		if (logger != null) logger.info("done parsing associations. start creating links to genes...");
		setupGeneLinks();
		if (logger != null) logger.info("done... setup links between terms and genes (NCBI-datapath set to: " + biodataPath + ")");

		if (biodataPath != null){
			setupLinksTermsGenes();
		}
		if (logger != null) logger.info("done");
		
		
		
	}
	
	
	/**
	 * Builds hpo, hpoSlim, the organ abnormality subgraph and its view, and then the id, name and
	 * synonym lookups, in that order.
	 */
	public static void parseOntology(){
		// init-ing the HPO ontology
		if (logger != null) logger.info("parsing ontology file: "+ oboFile);
		OBOParser oboParser = new OBOParser(oboFile,3);
		try {
			String parseInfo = oboParser.doParse();
			System.out.println(parseInfo);
			if (logger != null) logger.info("parsing info: "+ parseInfo);
		} catch (OBOParserException e){
			// Checked parse and IO failures are rethrown unchecked, so callers of
			// parseOntoAndAssociation get a RuntimeException.
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		if (logger != null){logger.info("parsed ontology");}
		
		
				
		// The container holds the parsed terms plus the format version and date read by the
		// parser; both hpo and the subgraph are built from it.
		TermContainer termContainer = new TermContainer(oboParser.getTermMap(), oboParser.getFormatVersion(),oboParser.getDate());
		hpo = new Ontology(termContainer);
		hpoSlim = hpo.getSlimGraphView();
		
		
		
		if (logger != null){logger.info("trying to get subontology of phenotypic abnormalities. root id is HP:0000118. the term for this id is: "+termContainer.get(organAbnormalityRootId));}
		if (logger != null){logger.info("trying to get subontology of phenotypic abnormalities. root id is HP:0000118. the term for this id is: "+termContainer.get(organAbnormalityRootId));}
		// If the ontology has no term with organAbnormalityRootId, get returns null and this
		// getName call throws a NullPointerException.
		if (logger != null){logger.info("term has the name: "+termContainer.get(organAbnormalityRootId).getName());}
		
		// creating the onotlogy for the organAbnormality branch of phenotypes
		hpo.setRelevantSubontology(termContainer.get(organAbnormalityRootId).getName());
		
		if (logger != null){logger.info("setRelevantSubontology worked");}
		// The subgraph depends on the relevant subontology set on the line before, selected by the
		// root term's name.
		organAbnormalitySubgraph = hpo.getOntlogyOfRelevantTerms();
		if (logger != null){logger.info("getOntlogyOfRelevantTerms worked");}
		organAbnormalitySubgraphSlim = organAbnormalitySubgraph.getSlimGraphView();
		if (logger != null){logger.info("getSlimGraphView worked");}

		

		if (logger!=null){logger.info("done creating onotolgy objects.");}
		
		if (logger != null){
			logger.info("creating a mapping of alternative term-ids to primary term-ids...");
		}
		// Runs last because it iterates hpo.
		createAlternativePrimaryIDmap();
		
	}
	
	/**
	 * Iterates every term of hpo once and fills the id string, upper-cased name and synonym
	 * caches, then maps each alternative id string to its primary term. If two terms list the same
	 * alternative id, the later one in iteration order wins.
	 */
	private static void createAlternativePrimaryIDmap(){
		
		alternativeId2term = new HashMap<String, Term>();

		term2idAsString = new HashMap<Term, String>();
		term2nameUC = new HashMap<Term, String>();
		term2synonymsUC = new HashMap<Term, String[]>();
		
		for (Term hpoTerm: HPOutils.hpo){
			
			
			
			// Cached so getId can answer without rebuilding the string each time.
			term2idAsString.put(hpoTerm,hpoTerm.getIDAsString());
			
			// Names are stored upper-cased, so callers can compare case-insensitively against
			// upper-cased input.
			term2nameUC.put(hpoTerm, hpoTerm.getName().toUpperCase());
			
			if (hpoTerm.getSynonyms() != null ){
				String[] synUC= new String[hpoTerm.getSynonyms().length];
				for (int i=0;i<hpoTerm.getSynonyms().length;i++){
					synUC[i] = hpoTerm.getSynonyms()[i].toUpperCase(); 
				}
				term2synonymsUC.put(hpoTerm, synUC);
			}
			

			
			// Only the alternative-id step is skipped for such terms; their name and synonym
			// entries are already stored.
			if (hpoTerm.getAlternatives() == null ) continue;	


			
			
			ArrayList<TermID> alternativeIds = hpoTerm.getAlternatives();
			for (TermID alternativeId : alternativeIds){
				alternativeId2term.put(alternativeId.toString(), hpoTerm);
			}
			
			
			
		}


		
	}

	/**
	 * setupGeneLinks passes this logger on to DiseaseGeneMapper, so it has to be set before that
	 * call to reach the mapper.
	 */
	public static void setLogger(Logger log) {
		logger = log;
	}



	/**
	 * For each disease with at least one gene, takes all of its associated terms plus their
	 * ancestors in the full ontology. Every such term gains all of the disease's genes, and every
	 * gene gains the terms, reduced to the most specific. Example: a disease with genes {10, 20}
	 * annotated to T, whose ancestors are A and the root, adds 10 and 20 to the sets for T, A and
	 * the root. entrezId2terms for 10 becomes [T] after cleanUpAssociation drops the root and A.
	 */
	private static void setupLinksTermsGenes(){

		// collect the associated terms of all disease entries and link them to the disease genes of the entry

		for (DiseaseEntry diseaseEntry : diseaseId2entry.values()){
			
			// Diseases the mapper knows nothing about are skipped; the same lookup is repeated
			// below to get the set.
			if (diseaseGeneMapper.getEntrezFromDisease(diseaseEntry.getDiseaseId()) == null){
				continue;
			}
			
			HashSet<Integer> genesOfOmimEntry = diseaseGeneMapper.getEntrezFromDisease(diseaseEntry.getDiseaseId());
			
			if (genesOfOmimEntry.size() < 1) continue;
			
			
			ArrayList<Term> termsAL =  diseaseEntry.getAllAssociatedTerms();        

			HashSet<Term> allAncestors = new HashSet<Term> ();	
			for (Term t: termsAL){
				allAncestors.addAll(hpoSlim.getAncestors(t));
			}
			
			// add all anceestors to all regular Terms
			termsAL.addAll(allAncestors);

			
			// because we want only unique terms
			HashSet<Term> terms = new HashSet<Term>();
			// A set removes the duplicates that arise when two annotated terms share ancestors.
			terms.addAll(termsAL);

			// links between term and genes (via omim) id
			if (terms.size() < 1) continue;
			
			
			// associate a term with all genes of an omimEntry 
			for (Term t: terms){

				// empty genes hashmap for the given term
				HashSet<Integer> genesForTerm; 


				// Get-or-create, so genes from several diseases sharing a term accumulate in one
				// set.
				if (term2entrezIds.containsKey(t)){
					genesForTerm = term2entrezIds.get(t);
				}
				else {
					genesForTerm = new HashSet<Integer>();
				}

				// add the genes of associated with the mimEntry
				genesForTerm.addAll(genesOfOmimEntry);
				
				// put back to the hashmap
				term2entrezIds.put(t, genesForTerm);

			}
			
			// associate a gene with all terms of the omim Entry
			for (int geneOfOmimEntry: genesOfOmimEntry){


				// empty genes hashmap for the given term
				ArrayList<Term> termsForGene; 

				// The gene's list accumulates over every disease it belongs to. It is cleaned
				// after each addition, so it stays limited to the most specific terms seen so far.
				if (entrezId2terms.containsKey(geneOfOmimEntry)){
					termsForGene = entrezId2terms.get(geneOfOmimEntry);
				}
				else {
					termsForGene = new ArrayList<Term>();
				}

				// adds the terms
				termsForGene.addAll(terms);

				// cleanup
				termsForGene  = cleanUpAssociation(termsForGene); 

				// put back to the hashmap
				entrezId2terms.put(geneOfOmimEntry, termsForGene);

			}

		}
	}
	
	
	
	
	
	/**
	 * Leave-one-out mapping: builds gene-to-terms from every disease except diseaseId, using only
	 * organ-associated terms and their ancestors. If diseaseId is unknown or has no gene mapping,
	 * it returns the shared entrezId2terms object itself, not a restricted copy. Requires
	 * diseaseGeneMapper to be set.
	 */
	public static HashMap<Integer, ArrayList<Term>> getHPOTermsForAllGenesRestrictedBy(DiseaseId diseaseId) {
		
		System.out.println("diseaseid: "+ diseaseId);
		
		if (! diseaseId2entry.containsKey(diseaseId)){
			System.out.println("no disease found with: " + diseaseId);
			return entrezId2terms; 
		}
		
		if (diseaseGeneMapper.getEntrezFromDisease(diseaseId) == null){
			System.out.println("no genes found for " + diseaseId);
			return entrezId2terms; 
		}

		HashMap<Integer, ArrayList<Term>> entrezId2termsRestricted = new HashMap<Integer, ArrayList<Term>>();  


		for (DiseaseEntry diseaseEntry : diseaseId2entry.values()){
			
			if (diseaseGeneMapper.getEntrezFromDisease(diseaseEntry.getDiseaseId()) == null){
				continue;
			}
			
			// Excluding the query disease keeps its own annotations out of the terms credited to
			// its genes.
			if (diseaseEntry.getDiseaseId().equals(diseaseId))	continue;
			
			HashSet<Integer> genesOfOmimEntry = diseaseGeneMapper.getEntrezFromDisease(diseaseEntry.getDiseaseId());
			
			if (genesOfOmimEntry.size() < 1) continue;

			// Unlike setupLinksTermsGenes, only organ abnormality terms are used here.
			ArrayList<Term> termsAL =  diseaseEntry.getOrganAssociatedTerms();        


			HashSet<Term> allAncestors = new HashSet<Term> ();	
			for (Term t: termsAL){
				allAncestors.addAll(hpoSlim.getAncestors(t));
			}
			
			// add all anceestors to all regular Terms
			termsAL.addAll(allAncestors);

			
			// because we want only unique terms
			HashSet<Term> terms = new HashSet<Term>();
			terms.addAll(termsAL);

			// links between term and genes (via omim) id
			if (terms.size() < 1) continue;
			

			
			
			for (int geneOfOmimEntry: genesOfOmimEntry){


				// empty genes hashmap for the given term
				ArrayList<Term> termsForGene; 

				if (entrezId2termsRestricted.containsKey(geneOfOmimEntry)){
					termsForGene = entrezId2termsRestricted.get(geneOfOmimEntry);
				}
				else {
					termsForGene = new ArrayList<Term>();
				}

				// adds the terms
				termsForGene.addAll(terms);

				// sets the termsForGene 
				 entrezId2termsRestricted.put(geneOfOmimEntry, termsForGene);

			}
			
		}


		// Cleaning happens once per gene after all diseases are merged, not after each addition.
		for (int e: entrezId2termsRestricted.keySet()){
			ArrayList<Term> termsForGene = entrezId2termsRestricted.get(e);
		
		 
			// cleanup  - removes all terms that have an child term associated
			termsForGene  = cleanUpAssociation(termsForGene); 
			// Replacing the value of an existing key is not a structural change, so this put
			// during keySet iteration does not raise ConcurrentModificationException.
			entrezId2termsRestricted.put(e,termsForGene);
		}

		return entrezId2termsRestricted;
	}
    
		
	

	/**
	 * Reads the annotation file line by line into DiseaseEntry objects, one Annotation per line.
	 * It then derives term2diseases and the information content. It relies on hpo,
	 * alternativeId2term and the subgraph from parseOntology.
	 */
	private static void parseAssociations(){


		// Declared outside the try so the generic catch can print the line that failed.
		String line = null;
		try {

			if (logger != null) logger.info("try open file: " + mim2termFile);
			// parse the annotation file
			diseaseId2entry = new HashMap<DiseaseId, DiseaseEntry>();
			// Inheritance caches are reset together with the entry map, so they describe only this
			// file.
			HPOutils.term2inheritanceChilds  = new HashMap<Term,HashSet<Term>>();
			HPOutils.diseaseId2inheritanceChilds  = new HashMap<DiseaseId,HashSet<Term>>();


			BufferedReader in = new BufferedReader(new FileReader(mim2termFile));

			while((line=in.readLine())!= null){
				// Comment lines starting with "#" and empty lines are skipped before splitting.
				if (line.startsWith("#")) continue;
				if (line.equals("")) continue;
						
				String[] lineElements = line.split("\t");

				// "MIM" and "OMIM" prefixes become the same database name, so both spellings
				// produce equal DiseaseIds.
				String diseaseDatabase = lineElements[0];
				if (diseaseDatabase.equals("MIM"))
					diseaseDatabase = "OMIM";

				String diseaseId = lineElements[1];
				String name      = lineElements[2];
				String qualifier     = lineElements[3];
				String termId    = lineElements[4];
				String references   = lineElements[5];
				String evidence  = lineElements[6];

				
				String onsetModifier = lineElements[7];
				// Column 7 is used as an onset only when it holds an "HP:" id; anything else
				// counts as no onset.
				if (!onsetModifier.startsWith("HP:")) onsetModifier = "";
				
				String altNamesStr = "";
				String date = "";
				String frequencyModifier = "";


				// Twelve columns means no frequency column: alternative names are at 9 and the
				// date at 10. Otherwise frequency is at 8, names at 11 and the date at 12. Any
				// other length below 13 throws ArrayIndexOutOfBoundsException, which the generic
				// catch reports along with the line.
				if (lineElements.length == 12){
					// shorter line format without a frequency column
					altNamesStr = lineElements[9];
					date = lineElements[10];
				}
				else {
					frequencyModifier = lineElements[8];
					altNamesStr = lineElements[11];
					date = lineElements[12];						
				}
				String assignedBy ;
				
				// A fourteenth column supplies the assigner; shorter lines default to "HPO".
				if (lineElements.length >= 14 ){
					assignedBy = lineElements[13];
				}
				else {
					assignedBy = "HPO";
				}

				DiseaseEntry entry = null;
				
				DiseaseId diseaseIdent = new DiseaseId(diseaseDatabase,diseaseId);
				

				// Name and alternative names come only from a disease's first line; later lines
				// for the same id just add annotations.
				if (! diseaseId2entry.containsKey(diseaseIdent)){
					
					entry = new DiseaseEntry(diseaseIdent);
					

					
					ArrayList<String> alternativeNames = new ArrayList<String>();
					
					// adding a few alternative names
					altNamesStr = altNamesStr.replaceAll("\\s*;;\\s*","|");
				    altNamesStr = altNamesStr.replaceAll("\\s*;\\s*", "|");
					
					for (String alternative: altNamesStr.split("\\|")){
						alternative = alternative.trim();
						boolean doAdd = true;
						
						// Empty parts, the disease name itself and "<id> <name>" are not kept as
						// alternatives.
						if (alternative.equals("")) doAdd = false;
						if (alternative.equals(name)) doAdd= false;
						if (alternative.equals(diseaseIdent.getDiseaseIdInDb() +" "+name)) doAdd = false;
						
						if (doAdd)
							alternativeNames.add(alternative);
							
					}
					entry.addAlternativeNames(alternativeNames);
					
					entry.setName(name);
					
					
					
				}
				else {
					// further annotation line for an already known disease
					entry = diseaseId2entry.get(diseaseIdent);
				}

				

				// These skips happen before the entry is put into the map, so a disease whose only
				// lines point at these roots never appears in diseaseId2entry.
				if (termId.equals(inheritanceRootId)){
					System.err.println("Found useless annotation to "+ inheritanceRootId + " for " + entry.getDiseaseId());
					continue;
				}
				else if (termId.equals(modifierRootId)){
					System.err.println("Found useless annotation to "+ modifierRootId+ " for " + entry.getDiseaseId());
					continue;
				}
				else if (termId.equals(organAbnormalityRootId)){
					System.err.println("Found useless annotation to "+ organAbnormalityRootId + " for "+ entry.getDiseaseId());
					continue;
				}
				
								
				Term term = hpo.getTerm(termId);
				
				
				// Missing or obsolete primary ids are resolved through alternativeId2term; an id
				// found in neither is fatal.
				if (term == null || term.isObsolete()){
					if (! alternativeId2term.containsKey(termId) ){
						throw new RuntimeException("Error: Not found term in HPO! " + termId);
					}
					else {
						term = alternativeId2term.get(termId);
					}
				}
				
				// An alternative id can still resolve to an obsolete term; such a line is only
				// warned about and skipped.
				if (term.isObsolete()){
					System.err.println("WARNING ANNOTATION TO AN OBSOLETE TERM:" + diseaseIdent+ " -> "+termId+"/"+term.getName());
					continue;
				}
				
				
				// Null when the term lies under none of the four roots; the annotation is stored
				// with that null.
				Subontology subontology = getSubontology(term);
				
				
				
				Annotation.EvidenceCode evidenceCode = null;
				// The evidence column must equal an EvidenceCode's toString() exactly; otherwise
				// the whole parse fails.
				for (Annotation.EvidenceCode evidenceCodeObj: Annotation.EvidenceCode.values()){
					
					if (evidence.equals(evidenceCodeObj.toString())){
						evidenceCode = evidenceCodeObj;
						break;
					}
				}
				
				if (evidenceCode == null){
					throw new RuntimeException("Unrecognizable evidence code: " + evidence);
				}
				
				
				Term onsetTerm = null;
				// The onset id is resolved by primary id, then by alternative id, and must descend
				// from modifierRootId.
				if (! onsetModifier.equals("")){
					onsetTerm = hpo.getTerm(onsetModifier);
					if (onsetTerm == null){
						onsetTerm = alternativeId2term.get(onsetModifier);
					}
					
				
					if (onsetTerm == null || ! isModifierTerm(onsetTerm)){
						System.out.println("Error in parsing onset modifier term."); 						
						System.out.println("onset term: "+onsetTerm); 						
						System.out.println("is onset term? "+ isModifierTerm(onsetTerm)); 

						throw new RuntimeException("Could not parse onset modifier in: "+line);
					}
					
				}
				
				// An onset is accepted only for organ abnormality annotations; on any other branch
				// the line is rejected.
				if (onsetTerm != null){
					if (! Subontology.ORGANABNORMALITY.equals(subontology)){
						throw new RuntimeException("Onset modifier makes only sense when Organ Abnormality term is used to annotate!! : " + line);
					}
				}
				
				
				
				boolean doesNotApply = false;
				
				// A qualifier of "NOT" in any letter case marks the annotation as negated.
				if (qualifier.toUpperCase().equals("NOT"))
					doesNotApply = true;

				
				
				Annotation annotation = new Annotation (term, evidenceCode, onsetTerm,frequencyModifier,subontology,doesNotApply,references,assignedBy);
				annotation.setDate(date);
				
				entry.addAnnotation(annotation);

				// Put after every line; for known diseases it re-stores the same entry, and for
				// new ones it is the first insertion.
				diseaseId2entry.put(diseaseIdent, entry);
				
				// Both branches walk from the term toward the source and collect each visited term
				// whose parents include inheritanceRootId. They store the set for the term and for
				// the disease, so the later assignment is the one that remains.
				if (isInheritanceTerm(term)){
					if (term2inheritanceChilds.containsKey(term)){

						diseaseId2inheritanceChilds.put(diseaseIdent, term2inheritanceChilds.get(term));

						HashSet<Term> inheritanceTermChilds = new HashSet<Term>();
						
						
						hpo.walkToSource(term.getID(), new Ontology.IVisitingGOVertex() {
							
							@Override
							public boolean visited(Term t) {
								HashSet<Term> termsAncestors = new HashSet<Term>(hpo.getTermParents(t));
								for (Term ancestor: termsAncestors){
									if (ancestor.getIDAsString().equals(inheritanceRootId))
										inheritanceTermChilds.add(t);
								}								
								return true;
							}
						});						
						term2inheritanceChilds.put(term, inheritanceTermChilds);
						diseaseId2inheritanceChilds.put(diseaseIdent, inheritanceTermChilds);
					}
					else {

						HashSet<Term> inheritanceTermChilds = new HashSet<Term>();
						
						
						hpo.walkToSource(term.getID(), new Ontology.IVisitingGOVertex() {
							
							@Override
							public boolean visited(Term t) {
								HashSet<Term> termsAncestors = new HashSet<Term>(hpo.getTermParents(t));

								for (Term ancestor: termsAncestors){
									if (ancestor.getIDAsString().equals(inheritanceRootId)){
										inheritanceTermChilds.add(t);
									}
								}								
								return true;
							}
						});
						term2inheritanceChilds.put(term, inheritanceTermChilds);
						diseaseId2inheritanceChilds.put(diseaseIdent, inheritanceTermChilds);

					}

				}

				
				

			}
			in.close();
		}
		catch (IOException e){
			if (logger != null) logger.info("IOException when parsing annotation fie: "+ e.getMessage());
			throw new RuntimeException(e);

		} catch (Exception e){
			System.out.println("error in line: "+ line);
			System.out.println("length is :" + line.split("\t").length);
			throw new RuntimeException(e);
		}



		if (logger != null) logger.info("parsing successful, start calculating IC-values");
		// Throws if the file produced no diseases, since the method rejects an empty map.
		HashMap<Term, HashSet<DiseaseId>> term2diseaseIds = calculateTerm2DiseaseIds(diseaseId2entry);
		term2diseases = term2diseaseIds;

		if (logger != null) logger.info("done calculating term-2-count");

		if (logger != null) logger.info("start calculating term2information-content");

		// Information content is computed only over the organ abnormality subgraph, using the
		// disease sets just built.
		term2informationContent = SimilarityUtilities.computeInformationContent(HPOutils.organAbnormalitySubgraph, term2diseaseIds);
		
		
		if (logger != null) logger.info("mims:" +  diseaseId2entry.size() + " with inh: " + diseaseId2inheritanceChilds.size());
		System.out.println("mims:" +  diseaseId2entry.size() + " with inh: " + diseaseId2inheritanceChilds.size());
	}
	
	
	
	
	/**
	 * Checks in a fixed order and returns the first match, so a term under more than one root gets
	 * the earliest category. It returns null when none match, and looks each root up again on
	 * every call.
	 */
	public static Subontology getSubontology(Term term){
		Subontology subontology = null;
		
		if (isOrganAbnormalityTerm(term)){
			subontology = Subontology.ORGANABNORMALITY;
		}
		else if (isInheritanceTerm(term)){
			subontology = Subontology.INHERITANCE;
		}
		else if (isModifierTerm(term)){
			subontology = Subontology.MODIFIER;
		}
		else if (isMortalityTerm(term)) {
			subontology = Subontology.MORTALITY_AGING;
		}

		return subontology;

	}
	
	
	/**
	 * Credits each disease to every organ-associated term it has and to all of that term's
	 * ancestors in the organ subgraph. Example: D1 annotated to T (parent A) and D2 annotated to A
	 * give T {D1} and A {D1, D2}. Sets count a disease once even when it is annotated to both T
	 * and A.
	 */
	private static HashMap<Term, HashSet<DiseaseId>> calculateTerm2DiseaseIds(HashMap<DiseaseId,DiseaseEntry> diseaseid2entry){

		if (diseaseid2entry == null || diseaseid2entry.keySet().size() == 0)
			throw new RuntimeException("Cannot calculate term-to-count for empty/non-existing mim-to-mimEntry hashmap.");

		// finding for each term all assoicated mims
		HashMap<Term, HashSet<DiseaseId>> term2omims = new HashMap<Term, HashSet<DiseaseId>>();

		for (DiseaseEntry diseaseEntry : diseaseid2entry.values()){
			
			// only the terms assigned to the Organ Abnormality branch are used

			for (Term assignedTerm :diseaseEntry.getOrganAssociatedTerms()){

				HashSet<Term> termAndAncestors = new HashSet<Term>();
				termAndAncestors.addAll(organAbnormalitySubgraphSlim.getAncestors(assignedTerm));
				// The term is added explicitly in case the ancestor list leaves it out; the set
				// absorbs any duplicate.
				termAndAncestors.add(assignedTerm);


				for (Term t: termAndAncestors){

					HashSet<DiseaseId> diseasesForTerm;
					// term already present
					if (term2omims.containsKey(t)){
						diseasesForTerm = term2omims.get(t);  
					}
					else {
						diseasesForTerm = new HashSet<DiseaseId>();
					}

					diseasesForTerm.add(diseaseEntry.getDiseaseId());
					term2omims.put(t,diseasesForTerm);
				}
			}   


		}
		return term2omims;
	}
	
	
	
	public static int getMinimalNumberOfTerms() {
		return minimalNumberOfTerms;
	}
	
	/**
	 * Takes effect only for a later setupGeneLinks call; existing filter collections are not
	 * recomputed.
	 */
	public static void setMinimalNumberOfTerms(int minimalNumberOfTerms) {
		HPOutils.minimalNumberOfTerms = minimalNumberOfTerms;
	}
	
	public static String getMim2termFile() {
		return mim2termFile;
	}
	
	public static void setMim2termFile(String mim2termFile) {
		HPOutils.mim2termFile = mim2termFile;
	}
	
	
	
	
	
	/**
	 * Writes a header row of a leading tab followed by one id per row index, then each row
	 * prefixed with its id. Both loops run over getRowDimension, so the matrix is treated as
	 * square. Example: 2x2 with ids 100 and 200 gives "\t100\t200", then "100\tm00\tm01", then
	 * "200\tm10\tm11".
	 */
	public static void writeMatrix(Matrix matrix, HashMap<Integer,Integer> idx2omim, String file){
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			for (int i=0;i<matrix.getRowDimension();i++){
				out.write("\t"+idx2omim.get(i));					
			}
			out.write("\n");
			
			for (int i=0;i<matrix.getRowDimension();i++){
				for (int j=0;j<matrix.getRowDimension();j++){
					if (j == 0)
						out.write(idx2omim.get(i) + "\t" + matrix.get(i, j));					
					else
						out.write("\t" + matrix.get(i, j));

				}
				out.write("\n");
			}
			
			
			
			out.close();
		} catch (IOException e) {
	
			// IO failures are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Reads the layout writeMatrix produces. The trimmed header drops the leading tab, and each
	 * header field is parsed as an integer id at its position. In data rows, field 0 (the row id)
	 * is skipped, so field i goes to column i-1. Rows are placed by line order, not by their
	 * label.
	 */
	public static OmimMatrix getMatrixFromFile(String  file){
		OmimMatrix phenoMatrix = null;
		
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line = in.readLine();
			String header = line.trim();
			String[] headerElements = header.split("\t");
	
			HashMap<Integer,Integer> idx2omim = new HashMap<Integer, Integer>();
			HashMap<Integer,Integer> omim2idx = new HashMap<Integer, Integer>();
			for (int idx=0;idx<headerElements.length;idx++){
				// A non-numeric header field throws NumberFormatException, which is not caught
				// here.
				int omim = Integer.parseInt(headerElements[idx]);
				idx2omim.put(idx,omim);
				omim2idx.put(omim,idx);
			}
			
			 phenoMatrix = new OmimMatrix(idx2omim, omim2idx);
			 
			
			int lineIdx = 0;
			while ((line = in.readLine()) != null){
				String[] lineElements = line.split("\t");
				for (int i=1;i<lineElements.length;i++){
					double value = Double.parseDouble(lineElements[i]);
					int idx = i-1;
					phenoMatrix.matrix.set(lineIdx, idx, value);
				}
				lineIdx++;
			}
			in.close();
		}
		catch (IOException e){
			throw new RuntimeException(e);
		}
		
		return phenoMatrix;

	}
	
	/**
	 * Closes the writer after emitting dev.off(), so it cannot be used afterwards; pairs with
	 * writeInitstuff, which opened the device.
	 */
	public static void finalizeFile(BufferedWriter rfile, String mainHeader) throws IOException{
		rfile.write("mtext('"+mainHeader + "', outer=T, line=-1);\n");

		
		
		String pdf = "\ndev.off();\n";
		rfile.write(pdf);
		
		
		
		rfile.close();

	}
	
	/**
	 * Emits the R preamble: loads gplots, opens a png device with the given size, sets an nrow by
	 * ncol plot grid and margins, and flushes, leaving the writer open for plot commands.
	 */
	public static void writeInitstuff(BufferedWriter rfile, String pdfFileName, int nrow, int ncol, int width, int height) throws IOException{
		
		
		rfile.write("library(gplots);\n");
		String pdf = "png(\""+pdfFileName+"\",width="+width+",height="+height+");";
		rfile.write(pdf+"\n");
		String parMfrow =  "par(mfrow=c("+nrow+","+ncol+"));\n";
		rfile.write(parMfrow);    
		String parMai = "par(mai=c(1,1,1,1));\n";
		rfile.write(parMai);       
		String parOma = "par(oma=c(4,4,4,4));\n\n";
		rfile.write(parOma);       
		
		rfile.flush();
	}
	
	
	
	public static void setBioDataPath(String path){
		biodataPath = path;
	}
	
	

	
	public static void setOboFile(String oboFile) {
		HPOutils.oboFile = oboFile;
	}


	
	/**
	 * Each of these four tests looks up its root by id on every call and asks hpoSlim whether the
	 * term descends from it; each needs parseOntology to have run.
	 */
	public static boolean isOrganAbnormalityTerm(Term term) {

	    Term organAbnormalityRoot = hpo.getTerm(organAbnormalityRootId);
	    return hpoSlim.isDescendant(term,organAbnormalityRoot);
	 
	}
	
	public static boolean isInheritanceTerm(Term term) {

	    Term inheritanceRoot = hpo.getTerm(inheritanceRootId);
	    return hpoSlim.isDescendant(term,inheritanceRoot);
		
	}
	
	public static boolean isModifierTerm(Term term) {
		
		Term modifierRootTerm = hpo.getTerm(modifierRootId);
		
		return hpoSlim.isDescendant(term,modifierRootTerm);
			
	}

	public static boolean isMortalityTerm(Term term) {
		
		Term mortalityRootTerm = hpo.getTerm(mortalityRootId);
		
		return hpoSlim.isDescendant(term,mortalityRootTerm);
			
	}

	
	
	 // remove all terms  that have an child term associated, default way of handling
	 public static ArrayList<Term> cleanUpAssociation(ArrayList<Term> annotations){

	        // Converting to set and back to list might destroy the order, but we dont care
	        HashSet<Term> returnList = new HashSet<Term> (annotations);

	        // Returns the most specific terms. Input is deduplicated, the ontology root dropped,
	        // and any term with a strict descendant in the set removed. Example: {root, A, T},
	        // with T under A, becomes [T]. The result order is unspecified.
	        HashSet<Term> removeTerms = new HashSet<Term>();
	        
	        if (returnList.contains(hpo.getRootTerm())){
	        	returnList.remove(hpo.getRootTerm());
	        }
	        
	        for (Term term: returnList){
	        	
	        	ArrayList<Term> descendents = hpoSlim.getDescendants(term);
	        	// Without removing the term itself, every term would find itself among its
	        	// descendants and be dropped.
	        	descendents.remove(term);
	        	
	            for (Term descendent :descendents){
	                if (returnList.contains(descendent))
	                    removeTerms.add(term);

	            }

	        }

	        // Removals are collected first and applied afterwards, because changing returnList
	        // while iterating over it would fail.
	        for (Term removeMe: removeTerms){
	            returnList.remove(removeMe);
	        }
	        
	        
	        return new ArrayList<Term> (returnList);
	 }
	
	 // remove all terms  that have an child term associated, special version for providing a subontology 
	 public static ArrayList<Term> cleanUpAssociation(ArrayList<Term> annotations, SlimDirectedGraphView<Term> ontology, Term rootTermOfOntology){
	        // Same reduction as the single-argument version, but using the given graph view and
	        // root, so it works on a subontology.
	        HashSet<Term> returnList = new HashSet<Term> (annotations);

	        HashSet<Term> removeTerms = new HashSet<Term>();
	        
	        if (returnList.contains(rootTermOfOntology)){
	        	returnList.remove(rootTermOfOntology);
	        }
	        
	        
	        for (Term term: returnList){
	        	ArrayList<Term> descendants = ontology.getDescendants(term);
	        	
	            for (Term descendant :descendants){
	            	// The equality check plays the role of removing the term from its own
	            	// descendant list.
	            	if (! descendant.equals(term)){
		                if (returnList.contains(descendant))
		                    removeTerms.add(term);
	            	}
	            }

	        }

	        for (Term removeMe: removeTerms){
	            returnList.remove(removeMe);
	        }
	        
	        return new ArrayList<Term> (returnList);
	 }
	 	 
	 
	 /**
	  * Among the non-negated annotations with evidence ev, keeps only the most specific and
	  * removes the rest from the given list in place, returning that same list. Negated
	  * annotations and other evidence codes are never removed. With fewer than two matching terms
	  * the list is returned unchanged. Example: T and its ancestor A with ev, plus B with another
	  * code, leaves T and B.
	  */
	 public static ArrayList<Annotation> cleanUpAssociation(ArrayList<Annotation> annotations, Annotation.EvidenceCode ev){
	        
		 ArrayList<Term> termsWithEvidence = new ArrayList<Term>();
		 
		 for (Annotation annotation: annotations){
			 if (annotation.getEvidenceCode().equals(ev)){
				 if (! annotation.getDoesNotApplyModifier())
					 termsWithEvidence.add(annotation.getAnnotatedTerm());
			 }
		 }
		 
		 if (termsWithEvidence.size() < 2 ) return annotations;
		 
		 // Uses the default cleanup, so an annotation with ev made to the ontology root is also
		 // removed.
		 HashSet<Term> cleanedUp = new HashSet<Term>(HPOutils.cleanUpAssociation(termsWithEvidence));
		 
		 ArrayList<Annotation> removeAnnotations = new ArrayList<Annotation>();
		 
		 for (Annotation annotation: annotations){
			 
			 if (verbose) System.out.println("checking "+annotation.getAnnotatedTerm()+ " vs. " + cleanedUp);
			 if (!cleanedUp.contains(annotation.getAnnotatedTerm()) ){			 
				 if (annotation.getEvidenceCode().equals(ev)){

					 if (verbose) System.out.println("was not in cleaned up");
					 if (verbose) System.out.println("but: "+ annotation.getDoesNotApplyModifier() + " should help now...");
					 
					 if (! annotation.getDoesNotApplyModifier()){

						 removeAnnotations.add(annotation);
					 }
				 }
			 }
		 }
		 
		 
		 for (Annotation removeMe: removeAnnotations){
			 annotations.remove(removeMe);
		 }
	        
	        
	        return annotations;
	 }
	 
	
	 
	 
	 /**
	  * Entries are written in the natural order of DiseaseId, each with its own toString output
	  * concatenated without any separator added here.
	  */
	 public static void writeAnnotationFileTabFormat(String file, boolean writeNegative){
			try {
			BufferedWriter annotationWriter = new BufferedWriter(new FileWriter(file));
			
			ArrayList<DiseaseId> diseaseIds  = new ArrayList<DiseaseId>();
			diseaseIds.addAll(diseaseId2entry.keySet());
			Collections.sort(diseaseIds);
			 
			 for (DiseaseId diseaseId: diseaseIds){
				 DiseaseEntry diseaseEntry = HPOutils.diseaseId2entry.get(diseaseId);
			
				 annotationWriter.write(diseaseEntry.toString(writeNegative));
			 }
			 annotationWriter.close();
			}
			catch (IOException e){
				// The IOException is rethrown with only its message.
				throw new RuntimeException("Could not write annotation-file tab format! "+ e.getLocalizedMessage());
			}
	 }

	 /**
	  * Writes one file per disease, named <db>-<id>.tab, into the folder. The folder must exist
	  * and be a directory; this is checked before any file is written. FileWriter overwrites files
	  * that already exist.
	  */
	 public static void writeAnnotationFilesPhenoteFormat(String folder){
			try {
				
				
				File dir = new File(folder);
				
				
				if (! dir.exists()){
					throw new IOException("Given folder does not exist: "+ folder );
				}
				if (! dir.isDirectory()){
					throw new IOException("Given string does not point to a FOLDER: "+ folder);

				}
							
			 ArrayList<DiseaseId> diseaseIds  = new ArrayList<DiseaseId>();
			 diseaseIds.addAll(diseaseId2entry.keySet());
			 Collections.sort(diseaseIds);
			 

			 for (DiseaseId diseaseId: diseaseIds){
				 
				 String file = dir.getAbsolutePath()+"/" + diseaseId.getDiseaseDb()+"-"+diseaseId.getDiseaseIdInDb() + ".tab";
					
				 BufferedWriter annotationWriter = new BufferedWriter(new FileWriter(file)); 
				 
				 
				 DiseaseEntry diseaseEntry = HPOutils.diseaseId2entry.get(diseaseId);
				 
		 
					
					 annotationWriter.write(diseaseEntry.toStringAsPhenote());
						
					 annotationWriter.close();
			 }
			}
			catch (IOException e){
				throw new RuntimeException("Could not write annotation-file tab format! "+ e.getLocalizedMessage());
			}
	 }
	 
	 /**
	  * Returns the id strings of the given term's direct children in the organ abnormality
	  * subgraph; the array order follows the set.
	  */
	 public static String[] getLevelOneBelowOrganAbnormalityTerms(Term child){
		 Set<String> childs = organAbnormalitySubgraph.getTermChildrenAsStrings(child.getIDAsString());
		 
		 String[] childsArray= new String[childs.size()];
		 
		 childs.toArray(childsArray);
		 
		 return childsArray;
		 
	 }
	 
	 /**
	  * Direct children of the subgraph's root as Term objects.
	  */
	 public static HashSet<Term> getLevelOneBelowOrganAbnormalityTermsAsTerm(){
		
		 
		 return new HashSet<Term> (organAbnormalitySubgraph.getTermChildren(organAbnormalitySubgraph.getRootTerm()));
	 }
	 
	 
	 /**
	  * Counts distinct downward paths from source to dest by recursing only into children that are
	  * dest or have dest among their descendants. A diamond S to A to D and S to B to D gives 2.
	  * It returns 0 when dest is not below source, and expects graph and graphSlim to describe the
	  * same ontology.
	  */
	 public static int getNumberOfPathes(Term source, Term dest, Ontology graph, SlimDirectedGraphView<Term> graphSlim){
		 
		 if (source.equals(dest))
			 return 1;
		 
		 int paths = 0;
		 
		 for (Term next: graph.getTermChildren(source)){
			 if (graphSlim.getDescendants(next).contains(dest) || dest.equals(next)){
				 paths += getNumberOfPathes(next,dest,graph,graphSlim);
			 }
		 }
		 return paths;
		 
	 }
	 
	 
	 /**
	  * Maps column titles, compared upper-cased, to their zero-based position. For "Disease
	  * ID\tDisease Name\tPhenotype ID" that gives Disease_ID 0, Disease_Name 1 and Phenotype_ID 2.
	  * A repeated title keeps its last position.
	  */
	 public static HashMap<ColumnHeaders, Integer> readIndicesFromHeader(String line){

		 String[] split = line.split("\t");
		 
		 HashMap<ColumnHeaders, Integer> col2idx = new HashMap<HPOutils.ColumnHeaders, Integer>();
		 
		 int idx = 0;
		 
		 for (String columnHeader: split){
			 
			  ColumnHeaders header = null;

			
			 columnHeader = columnHeader.toUpperCase();
			 if (columnHeader.equals("DISEASE ID")){
				 header = ColumnHeaders.Disease_ID;
			 }

			 else if (columnHeader.equals("DISEASE NAME")){
				 header = ColumnHeaders.Disease_Name;
			 }
			 else if (columnHeader.equals("GENE ID")){
				 header = ColumnHeaders.Gene_ID;
			 }
			 else if (columnHeader.equals("GENE NAME")){
				 header = ColumnHeaders.Gene_Name;
			 }
			 else if (columnHeader.equals("GENOTYPE")){
				 header = ColumnHeaders.Genotype;
			 }
			 else if (columnHeader.equals("GENE SYMBOL(S)")){
				 header = ColumnHeaders.Gene_Symbol;
			 }
			 else if (columnHeader.equals("PHENOTYPE ID")){
				 header = ColumnHeaders.Phenotype_ID;
			 }
			 else if (columnHeader.equals("PHENOTYPE NAME")){
				 header  = ColumnHeaders.Phenotype_Name;
			 }
			 else if (columnHeader.equals("ENTITY ID")){
				 header = ColumnHeaders.Entity_ID;
			 }
			 else if (columnHeader.equals("ENTITY NAME")){
				 header = ColumnHeaders.Entity_Name;
			 }
			 else if (columnHeader.equals("QUALITY ID")){
				 header = ColumnHeaders.Quality_ID;
			 }
			 else if (columnHeader.equals("QUALITY NAME")){
				 header = ColumnHeaders.Quality_Name;
			 }
			 else if (columnHeader.equals("ADD'L ENTITY ID")){
				 header = ColumnHeaders.Add_Entity_ID;
			 }
			 else if (columnHeader.equals("ADD'L ENTITY NAME")){
				 header = ColumnHeaders.Add_Entity_Name;
			 }
			 else if (columnHeader.equals("AGE OF ONSET ID")){
				 header =  ColumnHeaders.Onset_ID;
			 }
			 else if (columnHeader.equals("AGE OF ONSET NAME")){
				 header = ColumnHeaders.Onset_Name;	 
			 }
			 else if (columnHeader.equals("EVIDENCE ID")){
				 header = ColumnHeaders.Evidence_ID;
			 }
			 else if (columnHeader.equals("EVIDENCE NAME") || columnHeader.equals("EVIDENCE")){
				 header = ColumnHeaders.Evidence_Name;
			 }
			 else if (columnHeader.equals("FREQUENCY")){
				 header = ColumnHeaders.Frequency;
			 }
			 else if (columnHeader.equals("ABNORMAL ID")){
				 header = ColumnHeaders.Abnormal_ID;
			 }
			 else if (columnHeader.equals("ABNORMAL NAME")){
				 header = ColumnHeaders.Abnormal_Name;
			 }
			 else if (columnHeader.equals("SEX ID")){
				 header = ColumnHeaders.SEX_ID;
			 }
			 else if (columnHeader.equals("SEX NAME")){
				 header = ColumnHeaders.SEX_Name;
			 }
			 else if (columnHeader.equals("NEGATION ID")){
				 header = ColumnHeaders.NEGATION_ID;
			 }
			 else if (columnHeader.equals("NEGATION NAME") || columnHeader.equals("NEGATION")){
				 header = ColumnHeaders.NEGATION_NAME;
			 }
			 else if (columnHeader.equals("DESCRIPTION")){
				 header = ColumnHeaders.Description;
			 }
			 else if (columnHeader.equals("ORTHOLOGS")){
				 header = ColumnHeaders.Orthologs;
			 }
			 else if (columnHeader.equals("PUB")){
				 header = ColumnHeaders.Pub;
			 }
			 else if (columnHeader.equals("ASSIGNED BY")){
				 header = ColumnHeaders.ASSIGNED_BY;
			 }
			 else if (columnHeader.equals("DATE CREATED")){
				 header = ColumnHeaders.Date_Created;
			 }
			 else if (columnHeader.equals("MODE OF INHERITANCE ID")){
				 header = ColumnHeaders.Inheritance_ID;
			 }
			 else if (columnHeader.equals("MODE OF INHERITANCE NAME")){
				 header = ColumnHeaders.Inheritance_Name;
			 }
			 else 
				 System.err.println("Unknown header column: "+ columnHeader);
			 
			 // An unrecognised column is stored under the null key, and each later unrecognised
			 // column replaces that entry.
			 col2idx.put(header, idx);
			 idx++;
		 }
	 
		 return col2idx;
	 }

	 /**
	  * Reads one tab file describing a single disease. A line starting with "Disease ID"
	  * (case-sensitive) sets the column positions and has to come before any data line. Each data
	  * line becomes one Annotation. The returned entry takes its id and name from the last data
	  * line, and with no data lines they stay null.
	  */
	 public static DiseaseEntry readAnnotationsFromBerkeleyFile(String filename){

			ArrayList<Annotation> annotations = new ArrayList<Annotation>();
			
			String name = null;
			String diseaseDb = null;
			String diseaseIdInDb = null;
			

			try {
				File f = new File(filename);
				
				BufferedReader in = new BufferedReader(new FileReader(f));
				String line = null;
				
				HashMap<ColumnHeaders, Integer> col2index = null;
				
				while ((line = in.readLine()) != null){
					
					
					if (line.trim().equals("")) continue;
					
					if (line.startsWith("Disease ID")){
						col2index= HPOutils.readIndicesFromHeader(line);
						continue;
					}
					
					String[] split = line.split("\t");
					
					// Disease_Name, Disease_ID and Phenotype_ID must be present in the header; a
					// missing key yields null and fails on unboxing.
					name = split[col2index.get(ColumnHeaders.Disease_Name)];
					String idStr = split[col2index.get(ColumnHeaders.Disease_ID)];
					
					// "OMIM:123" splits into database "OMIM" and id "123"; an id without a colon
					// aborts with the offending line.
					String[] idSplit = idStr.split(":");
					
					try {
						diseaseDb =idSplit[0];
						diseaseIdInDb = idSplit[1]; 
					}
					catch (java.lang.ArrayIndexOutOfBoundsException e){
						throw  new RuntimeException("ArrayIndex out of bounds when reading file: "+f+"\nError for line: "+line);
					}
					
					if (diseaseDb.equals("MIM")) diseaseDb = "OMIM";
					
					String termId =  split[col2index.get(ColumnHeaders.Phenotype_ID)];
					termId = termId.trim();
					
				
					// Lines without a phenotype id are warned about and skipped, not treated as
					// errors.
					if (termId.equals("")){
						System.err.println("\nWARING IN FILE "+f.getName()+": not possible to parse termid from line " + line);
						continue;
					}
				
					
					Term term = hpo.getTerm(termId);
					
					
					// An id found neither directly nor as an alternative ends the whole program
					// through System.exit(1), not through an exception.
					if (term == null  || term.isObsolete()){
						term = alternativeId2term.get(termId);
						if (term == null){
							System.err.println("OOOOOHHHHHHHHHH"+line);
							System.out.println("not found: "+termId);
							System.exit(1);
						}
					}
					
					
					Subontology subontology = HPOutils.getSubontology(term);
					

					String annotator = "HPO:curators";

					
					// The optional columns are guarded by a length check because String.split
					// drops trailing empty fields, so short rows are normal.
					if (col2index.containsKey(ColumnHeaders.ASSIGNED_BY)){
						int idx = col2index.get(ColumnHeaders.ASSIGNED_BY);
						
						if ((split.length-1) >= idx){
							annotator = split[idx].trim();
							if (annotator.equals("")) annotator = "HPO:curators"; 
						}
					}
					
					
					
					// Defaults to TAS; an unrecognised evidence string also silently leaves TAS in
					// place.
					Annotation.EvidenceCode evidence = Annotation.EvidenceCode.TAS;
					if (col2index.containsKey(ColumnHeaders.Evidence_Name)){
						int idx = col2index.get(ColumnHeaders.Evidence_Name);
						if ((split.length-1) >= idx){

							String evidenceCodeString = split[idx];
							for (Annotation.EvidenceCode evidenceCodeObj: Annotation.EvidenceCode.values()){
								if (evidenceCodeString.equals(evidenceCodeObj.toString())){
									evidence = evidenceCodeObj;
									break;
								}
							}
						}
					}

					
					String frequency = "";
					if (col2index.containsKey(ColumnHeaders.Frequency)){
						int idx = col2index.get(ColumnHeaders.Frequency);
						if ((split.length-1) >= idx){
							frequency = split[idx];
						}
					}

					
					
					Term onsetTerm = null;
					// The onset is looked up only by primary id, without the alternative-id
					// fallback or modifier check used in parseAssociations; an unknown id gives a
					// null onset.
					if (col2index.containsKey(ColumnHeaders.Onset_ID)){
						int idx = col2index.get(ColumnHeaders.Onset_ID);
						if ((split.length-1) >= idx){
							String onsetTermString = split[col2index.get(ColumnHeaders.Onset_ID)];
							onsetTermString = onsetTermString.trim();
							if (! onsetTermString.equals("")){
								onsetTerm = hpo.getTerm(onsetTermString);	
							}
						}
					}
					
					
					String reference = "";
					if (col2index.containsKey(ColumnHeaders.Pub)){
						int idx = col2index.get(ColumnHeaders.Pub);
						if ((split.length-1) >= idx){
						
							reference = split[idx]; 
							
							// Only a leading "MIM:" is rewritten, matching the "OMIM"
							// normalisation of disease ids.
							reference = reference.replaceAll("^MIM:", "OMIM:");
						}
							
					}
					
					String modifier = "";
					if (col2index.containsKey(ColumnHeaders.Description)){
						int idx = col2index.get(ColumnHeaders.Description);
						if ((split.length-1) >= idx){
							
							String description = split[idx];
							
							Matcher matcher = modifierPattern.matcher(description);
							if (matcher.find()){
								modifier= matcher.group(1);		
							}
						}
					}
					
					
					// The date defaults to today in yyyy.MM.dd. A given value is tried as
					// dd.MM.yyyy and then as "MMM dd, yyyy" (month names in the default locale);
					// the second success overrides the first. If both fail, the line is rejected.
					Date d = new Date(System.currentTimeMillis());
					DateFormat dfOutput = new SimpleDateFormat("yyyy.MM.dd");

					String date = dfOutput.format(d);
					
					if (col2index.containsKey(ColumnHeaders.Date_Created)){
						int idx = col2index.get(ColumnHeaders.Date_Created);
						
						DateFormat dfInput1 = new SimpleDateFormat("dd.MM.yyyy");
						DateFormat dfInput2 = new SimpleDateFormat("MMM dd, yyyy");
						
						if ((split.length-1) >= idx){
							String dateString =  split[idx]; 
							
							dateString = dateString.trim();
							
							if (! dateString.equals("")){
								d = null;
								try {
									d = dfInput1.parse(dateString);
								} catch (ParseException e) {
								}							
								try {
									d = dfInput2.parse(dateString);
								} catch (ParseException e) {
								}							

								if (d == null){
									throw new RuntimeException("\nCould not parse date from '"+dateString +"'\n"
											+ "Input line was: '"+ line+"'\n"
											+ "File: "+ filename);
								}

								
								date = dfOutput.format(d);
							}							
						}						
					}
					

					boolean isNotAnnotatedToThis = false;
					// A negation value of "NOT" in any letter case marks the annotation as not
					// applying.
					if (col2index.containsKey(ColumnHeaders.NEGATION_NAME)){
						int idx = col2index.get(ColumnHeaders.NEGATION_NAME);
						if ((split.length-1) >= idx){
						
							String negationString = split[col2index.get(ColumnHeaders.NEGATION_NAME)];
							
							if (negationString.toUpperCase().equals("NOT")){
								isNotAnnotatedToThis = true;
							}
						}
					}
					
					
					

					Annotation annotation= new Annotation(term, evidence, onsetTerm, frequency, subontology, isNotAnnotatedToThis, reference, annotator);
					annotation.setDate(date);
					
					annotation.setModifier(modifier);
					
					
					
					annotations.add(annotation);
					
				}
				in.close();
			} catch (IOException e) {
				throw new RuntimeException("IO-Error: "+e);
			}
			
			
			DiseaseId diseaseId = new DiseaseId(diseaseDb, diseaseIdInDb);
			
			DiseaseEntry diseaseEntry = new DiseaseEntry(diseaseId);
			
			ArrayList<String> names = new ArrayList<String> ();
			names.add(name);
			
			diseaseEntry.setName(name);
			// The disease name itself is added as an alternative name, unlike parseAssociations,
			// which leaves names equal to the disease name out.
			diseaseEntry.addAlternativeNames(names);
			
			for (Annotation a : annotations){
				diseaseEntry.addAnnotation(a);

			}
			
			return diseaseEntry;
		}


	 /**
	  * Reads the cache built by createAlternativePrimaryIDmap, so it needs parseOntology to have
	  * run; terms not in hpo give null.
	  */
	 public static String getId(Term t){
		 return term2idAsString.get(t);
	 }
}
