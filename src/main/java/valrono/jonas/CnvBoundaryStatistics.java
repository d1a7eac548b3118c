/*
 * Scores how well each gene's phenotype annotations match a patient's phenotype terms, for every
 * gene listed in chosen columns of a tab-separated CNV file. main parses the options and the OBO
 * ontology, then readAnnotations builds a gene-to-terms map. getTerm2InformationContent and
 * calculateTermIC pass each annotation up to all its ancestors, count distinct genes per term and
 * turn the counts into information content. That IC map is written to outfile_term2ic.txt and
 * backs a ResnikSimilarity. parseAndComputeDecipher then copies the CNV file line by line and
 * replaces each gene cell with scores from computeSimForGeneList, so the IC must be built before
 * any line is scored.
 */
package valrono.jonas;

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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * Computes gene-cnv-term scores 
 */
public class CnvBoundaryStatistics {
	
	private static final Pattern semicolon = Pattern.compile(";");
	private static final Pattern tabstopp = Pattern.compile("\t");
	/**
	 * Captures a term id in parentheses at the very end of a field: H, Z or M, then "P:" and seven
	 * digits. For example "... (HP:0001250)" gives group 1 "HP:0001250".
	 */
	private static final Pattern uphenoTermidPattern = Pattern.compile("\\(([HZM]P:\\d{7})\\)$");
	
	
	public static void main(String[] args) throws ParseException, IOException {
		
		//PARSE PARAMTERS:
		CommandLineParser commandLineParser = new BasicParser();
		Options options = new Options();
		options.addOption("a", true, "annotation-file (either hpo- or uberpheno-annotation-file");
		options.addOption("u", true, "ontology (either uberpheno or hpo)");
		options.addOption("d", true, "decipher-file");
		options.addOption("c", true, "the columns which contain genes. e.g. -c \"7,8,9,12,13\"");
		options.addOption("k",true, "the k: weighting factor (int)");
		options.addOption("l",true, "the lambda: cutoff value (double)");
		options.addOption("r",false, "If this parameter is given, the score will just be the standard (asymmetric) resnik similarity score (gene->cnvTerms). Otherwise DMM-paper formula is evaluated.");
		options.addOption("o", true, "outfile");
		Option help = new Option("h", "help", false, "print this (help-)message");
		options.addOption(help);
		// Unknown options make parse throw ParseException, which main declares and does not catch.
		CommandLine commandLine = commandLineParser.parse(options, args);
		//stores the (String) value for each input parameter:
		String ontologyFilePath = getOption("u", commandLine);
		String annotationFilePath = getOption("a", commandLine);
		String decipherFilePath = getOption("d", commandLine);
		String kAsString  = getOption("k", commandLine);
		String lambdaAsString  = getOption("l", commandLine);
		String outfile  = getOption("o", commandLine);
		String columns  = getOption("c", commandLine);
		boolean useResnik  = commandLine.hasOption("r");
		HelpFormatter formatter = new HelpFormatter();
		// This check comes before the required-parameter check, so "-h" alone prints usage and
		// returns instead of failing.
		if(commandLine.hasOption(help.getOpt()) || commandLine.hasOption(help.getLongOpt())){
			formatter.printHelp(CnvBoundaryStatistics.class.getSimpleName(), options);
			return;
		}
		String className = CnvBoundaryStatistics.class.getSimpleName();
		// All seven value options are required and getOption returns null for a missing one; only
		// -r may be left out.
		if(ontologyFilePath == null || annotationFilePath == null || decipherFilePath == null || kAsString == null || lambdaAsString == null ||   outfile == null || columns == null ){
			System.out.println("you provided: ");
			System.out.println(" ontologyFilePath: "+ontologyFilePath);
			System.out.println(" annotationFilePath: "+annotationFilePath);
			System.out.println(" decipherFilePath: "+decipherFilePath);
			System.out.println(" kAsString: "+kAsString);
			System.out.println(" lambdaAsString: "+lambdaAsString);
			System.out.println(" outfile: "+outfile);
			System.out.println(" columns: "+columns);
			formatter.printHelp(className, options);
			throw new IllegalArgumentException("one of the provided parameters was null!");
		}
		
		// For example -c "7,8,9" becomes [7, 8, 9]. Quotes are stripped from each entry but spaces
		// are not, so "7, 8" makes Integer.parseInt throw NumberFormatException. The values are
		// zero-based indices into the tab-split line.
		String[] columnsStr = columns.trim().split(",");
		ArrayList<Integer> columnsInt = new ArrayList<Integer>();
		System.out.println("converting "+columns+" to int-values");
		for (String colStr : columnsStr) {
			colStr = colStr.replaceAll("\"", "");
			int col = Integer.parseInt(colStr);
			columnsInt.add(col);
		}
		System.out.println("using colums: "+columnsInt);
		int k;
		double lambda;
		try{
			k = Integer.parseInt(kAsString);
			lambda = Double.parseDouble(lambdaAsString);
		}catch(NumberFormatException e){
			System.err.println("Error parsing calculation parameters.");
			e.printStackTrace();
			formatter.printHelp(className, options);
			throw new IllegalArgumentException();
		}
		
		//PARSE ONTOLOGY:
		OBOParser oboParser = new OBOParser(ontologyFilePath);
		// Parse errors are rethrown, so main stops before any output is written.
		try {
			String parseInfo = oboParser.doParse();
			System.out.println (parseInfo);
		} catch (OBOParserException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		/* Create the terminfo object and create a graph out of the parsed terms. */

		TermContainer termContainer = new TermContainer(oboParser.getTermMap(), oboParser.getFormatVersion(), oboParser.getDate());
		Ontology ontology = new Ontology(termContainer);
		// The slim graph view is used later to find the ancestors of annotated terms when
		// propagating annotations.
		SlimDirectedGraphView<Term> ontologySlim = ontology.getSlimGraphView();
		//READ in Annotations:
		HashMap<String, HashSet<Term>> geneId2annotations = readAnnotations(annotationFilePath, ontology);
		//create term2InformationContent-values from geneId2annotations
		HashMap<Term, Double> term2ic = getTerm2InformationContent(geneId2annotations, ontology, ontologySlim);
		//WRITE OUT term2IC
		BufferedWriter outTerm2Ic = new BufferedWriter(new FileWriter(outfile + "_term2ic.txt"));
		// Writes one tab-separated line per term: id, name and IC.
		for (Term term : term2ic.keySet()) {
			outTerm2Ic.write(term.getIDAsString() + "\t" + term.getName() + "\t" + term2ic.get(term) + "\n");
		}
		outTerm2Ic.close();
		
		// The similarity reads IC values from term2ic, so the IC map has to be complete before
		// this point.
		ResnikSimilarity sim = new ResnikSimilarity(ontology, term2ic);
		
		//compute - output
		parseAndComputeDecipher(decipherFilePath, sim, geneId2annotations, ontology, outfile, lambda, k, useResnik, columnsInt);

		System.out.println("done");
		
	}
	/**
	 * 
	 * @param decipherFilePath
	 * @param sim - the resniksimilarity object (for calculating term2Term - similarity)
	 * @param geneId2annotations
	 * @param uberpheno
	 * @param outfile
	 * @param lambda
	 * @param k
	 * @param useResnik - if true, then just the standard resnik similarity score (gene->cnvTerms) will be returned. Otherwise DMM-paper formula is evaluated.
	 * @param columnsWithGenes - The columns where genes can be found. (e.g. 7; 8; 9)
	 */
	private static void parseAndComputeDecipher(String decipherFilePath, ResnikSimilarity sim,
			HashMap<String, HashSet<Term>> geneId2annotations,
			Ontology uberpheno, String outfile, double lambda, int k, boolean useResnik, ArrayList<Integer> columnsWithGenes) {
		// Every input line yields exactly one output line. Lines whose column 5 is "NA", or that
		// have no more than six fields, are copied with a leading "*". An IOException ends
		// processing and is rethrown as a RuntimeException.
		try {
			File f = new File(decipherFilePath);
			BufferedReader in = new BufferedReader(new FileReader(f));
			String line = null;
			BufferedWriter out = new BufferedWriter(new FileWriter(outfile));
			int lineNum = 0;
			// The set gives constant-time lookup when each column index of every line is checked.
			HashSet<Integer> columnsWithGenesHash = new HashSet<Integer>();
			columnsWithGenesHash.addAll(columnsWithGenes);
			while( (line = in.readLine()) != null){
				lineNum++;
				if(lineNum % 1000 == 0){
					System.out.println(lineNum);
				}
				// The limit -1 keeps trailing empty fields, so trailing empty columns
				// appear in the rewritten output line too.
				String[] split = line.split("\t", -1);
				//get patientTerms:
				if(split.length < 6 || split[5].equals("NA")){
					out.write("*"+ line +"\n");
					//skip this line
					continue;
				}
				// Column 5 holds the patient's semicolon-separated term ids. All patient terms of
				// a line are shared by every gene cell on that line.
				HashSet<Term> patientTerms = getPatientTerms(split[5], uberpheno);
				ArrayList<Term> patientTermAL = new ArrayList<Term>(patientTerms);
				// Scoring needs at least seven fields, indices 0 to 6.
				if(!(split.length > 6)){
					out.write("*"+ line +"\n");
					//split - length not enough -> just output line 
					continue;
				}
				else{
					//compute scores.
					StringBuffer outBuffer = new StringBuffer();
					boolean first = true;
					// Columns outside the gene set are copied unchanged, and the cells are
					// rejoined with tabs, so the column count is kept.
					for (int i = 0; i < split.length; i++) {
						String appendMe = null;
						if(columnsWithGenesHash.contains(i)){
							appendMe = computeSimForGeneList(split[i], geneId2annotations, sim, patientTermAL, lambda, k, useResnik);
						}
						else{
							appendMe = split[i];
						}
						if(first){
							first = false;
							outBuffer.append(appendMe);
						}
						else{
							outBuffer.append("\t"+appendMe);
						}
					}
					out.write(outBuffer.toString() + "\n");
				}
			}
			in.close();
			out.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
	/**
	 * 
	 * @param geneList - the semicolon-seperated string with the gene-names to compute the CNV-score for
	 * @param geneId2annotations
	 * @param sim - the resniksimilarity object (for calculating term2Term - similarity)
	 * @param patientTermAL - list of patient-terms for this gene(-list)
	 * @param lambda
	 * @param k
	 * @param useResnik - if true, then just the standard resnik similarity score (gene->cnvTerms) will be returned. Otherwise DMM-paper formula is evaluated.
	 * @return - semicolon separated String with gene-cnv-term scores for each gene in geneList
	 */
	private static String computeSimForGeneList(String geneList,
			HashMap<String, HashSet<Term>> geneId2annotations,
			ResnikSimilarity sim, ArrayList<Term> patientTermAL, double lambda, int k,
			boolean useResnik) {
		// Produces one entry per semicolon-separated gene id, in input order. Ids missing from the
		// annotation map give "NA"; for example "A;B" with only A annotated gives something like
		// "3.2100;NA".
		StringBuilder builder = new StringBuilder();
		boolean first = true;
		String[] geneIds = geneList.split(";");
		// A new object-similarity wrapper around the shared term similarity is made on each call.
		// It is used only when useResnik is set.
		InformationContentObjectSimilarity resnikObjectSim = new InformationContentObjectSimilarity(sim, false, false);
		for (String geneId : geneIds) {
			if(first){
				first = false;
			}
			else{
				builder.append(";");
			}
			if(!geneId2annotations.containsKey(geneId)){
 				builder.append("NA");
				continue;
			}
			else{
				//this is the heart of the algorithm:
				HashSet<Term> annot = geneId2annotations.get(geneId);
				ArrayList<Term> annotAl = new ArrayList<Term>(annot);
				double similarity = 0;
				// For each gene term, the best similarity to any patient term is found; the sum of
				// best^k is taken over the terms whose best is at least lambda. Example: bests 2.0
				// and 0.5 with lambda 1 and k 2 give 2.0^2 = 4.0, and the 0.5 term adds nothing.
				// With no patient terms every best stays 0, so a term counts only if lambda <= 0.
				if(!useResnik){
					for (Term geneTerm : annotAl) {
						//compute MAX(gene-pathogenicTerm-sim)
						double bestGeneTermScore = 0;
						for (Term patientTerm : patientTermAL) {
							double termTermSim = sim.computeSimilarity(patientTerm, geneTerm);
							// The best starts at 0 and is replaced only by a strictly larger
							// value, so a negative similarity never becomes the best.
							if(termTermSim > bestGeneTermScore){
								bestGeneTermScore = termTermSim;
							}
						}
						//bestGeneScore calculated
						if(bestGeneTermScore < lambda){
							//below the cutoff: this term does not contribute
						}
						else{
							//add to similarity-score
							// -> the ^k has to be within the SUM over all gene-terms, 
							// otherwise: if something goes below the cutoff, the whole similarity-sum
							// would be zero instead of just having the contribution of that term it 0-weighted. 
							similarity += Math.pow(bestGeneTermScore,k);
						}
					}
				}
				else{//use standard resnik-score	
					// Compares the gene's annotations against the patient terms with the
					// asymmetric object similarity chosen by -r.
					similarity = resnikObjectSim.computeObjectSimilarity(annotAl, patientTermAL);
				}
				// Locale.US keeps "." as the decimal mark, so values such as "4.0000" never
				// contain a comma.
				builder.append(String.format(Locale.US, "%.4f", similarity));
				continue;
			}
		}

		return builder.toString();
	}
	/**
	 * 
	 * @param patientTermsString - semicolon-separated list of patient-terms for this gene(-list)
	 * @param uberpheno
	 * @return
	 */
	private static HashSet<Term> getPatientTerms(String patientTermsString, Ontology uberpheno) {
		// Only ids that start with "HP" are looked up, alternative ids included. Ids that cannot
		// be found are reported on stderr and skipped, and duplicates collapse in the set. An
		// input with no HP ids gives an empty set.
		HashSet<Term> terms = new HashSet<Term>();
		String[] termIds = patientTermsString.split(";");
		for(String termId : termIds){
			if(termId.startsWith("HP")){
				Term t = uberpheno.getTermIncludingAlternatives(termId);
				if(t == null){
					System.err.println("not found termid: "+ termId );
					continue;
				}
				else{
					terms.add(t);
				}
			}
			else{
				//ignore termid
				continue;
			}
		}
		
		return terms;
	}
	/**
	 * 
	 * @param geneId2annotations - read in annotations
	 * @param uberpheno - for resolving alternative ids and for the IC calculation
	 * @param uberphenoSlim - to propagate terms
	 * @return - map of term2IC-values (resnik)
	 */
	private static HashMap<Term, Double> getTerm2InformationContent(
			HashMap<String, HashSet<Term>> geneId2annotations,
			Ontology uberpheno, SlimDirectedGraphView<Term> uberphenoSlim) {
		
		//propagate
		HashMap<Term, HashSet<String>> term2posGeneId = new HashMap<Term, HashSet<String>>();
		
		// Because each term keeps a set of gene ids, a gene annotated to two sibling terms is
		// counted only once for their shared ancestors.
		for (String geneId : geneId2annotations.keySet()) {
			HashSet<Term> termsOfGene = geneId2annotations.get(geneId);
			for (Term annotated : termsOfGene) {
				// A term that is not a vertex of the slim graph is looked up again by its id,
				// alternative ids included, before its ancestors are fetched.
				if(!uberphenoSlim.vertex2Index.containsKey(annotated)){
					//resolve the term via its id (including alternative ids):
					annotated = uberpheno.getTermIncludingAlternatives(annotated.getIDAsString());
				}
				for (Term annotatedAndInduced : uberphenoSlim.getAncestors(annotated)) {
					HashSet<String> genesForTerm;
					if(term2posGeneId.containsKey(annotatedAndInduced)){
						genesForTerm = term2posGeneId.get(annotatedAndInduced);
					}
					else{
						genesForTerm = new HashSet<String>();
					}
					genesForTerm.add(geneId);
					// Putting the set back is what stores a newly created set. For an existing set
					// it only replaces the entry with the same object.
					term2posGeneId.put(annotatedAndInduced, genesForTerm);
				}
			}
		}
		//now build term2IC from term2posGeneId:
		
		return calculateTermIC(term2posGeneId, uberpheno);
	}
	
	/**
	 * Calculates information content term-based. 
	 * @param t2posGeneId - term 2 (gene)ids possibly annotated with this term
	 * @param ontology
	 * @return term 2 information content mapping
	 */
	private static HashMap<Term, Double> calculateTermIC(
			HashMap<Term, HashSet<String>> t2posGeneId, Ontology ontology) {
		// A term's frequency is the number of distinct genes that reach it. The root's frequency
		// is the largest possible count and is passed as maxFreq.
		Term root = ontology.getRootTerm();
		HashMap<Term, Integer> term2frequency = new HashMap<Term, Integer>();
		for (Term t : t2posGeneId.keySet()) {
			term2frequency.put(t, t2posGeneId.get(t).size());
		}
		int maxFreq = term2frequency.get(root);
		HashMap<Term, Double> term2informationContent = SimilarityUtilities.caculateInformationContent(maxFreq, term2frequency);

		//CAUTION if there is no annotation for a term (e.g. on higher levels (e.g. "Phenototic abnormality" has frequency 0)
		//set the IC to IC(1gene)
		int frequencyZeroCounter = 0;
		// Terms that no gene reaches get the IC of a single-gene term, -ln(1/maxFreq) =
		// ln(maxFreq). For example maxFreq 1000 gives about 6.9078.
		double ICzeroCountTerms = -1 * (Math.log(1/(double)maxFreq));
		// Goes over every ontology term but overwrites only those with no counted frequency, so
		// computed IC values are kept.
		for (Term t : ontology) {
			if(!term2frequency.containsKey(t)){
				frequencyZeroCounter++;
				//set IC to 1-gene value
				term2informationContent.put(t, ICzeroCountTerms);
			}
		}
		System.out.println("WARN: Frequency of "+frequencyZeroCounter+" terms was zero!! Calculated by " +
				"-1 * (Math.log(1/(double)maxFreq)) = -1 * (Math.log(1/(double)"+maxFreq+")))");
		System.out.println("Set IC of these to : "+ ICzeroCountTerms);
		return term2informationContent;
	}
	/**
	 * 
	 * @param annotationFilePath - path to the annotation-file
	 * @param ontology - for parsing terms
	 * @return - entrez-gene-id 2 terms map.
	 */
	private static HashMap<String, HashSet<Term>> readAnnotations(
			String annotationFilePath, Ontology ontology) {
		//Entrez Gene ID of human gene ; Gene symbol ; Annotated Uberpheno ID
		HashMap<String, HashSet<Term>> gene2annot = new HashMap<String, HashSet<Term>>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(annotationFilePath));
			String firstLine = in.readLine();
			boolean isHpo = false;
			boolean isUpheno = false;
			// The header line picks the parser. Any other header throws a RuntimeException, which
			// is not caught here, so main stops.
			if(firstLine.startsWith("#Entrez Gene ID of human gene ; Gene symbol ; Annotated Uberpheno")){
				isUpheno = true;
			}
			else if(firstLine.startsWith("#Format: entrez-gene-id<tab>entrez-gene-symbol<tab>HPO-Term-Name<tab>HPO-Ter")){
				isHpo = true;
			}
			else{
				throw new RuntimeException("Can't handle annotation-file format!");
			}
			String line = null;
			
			while((line = in.readLine()) != null){
				if(line.startsWith("#")){
					//skip comment lines
					continue;
				}
				else{
				
					String[] split = null;
					String entrezId = null;
					String annotatedTermId = null;
					
					// Uberpheno lines are semicolon-separated with the gene id in field 0. The
					// term id is taken from the parenthesised id at the end of field 2, and lines
					// without one are skipped.
					if(isUpheno){
						split = semicolon.split(line);
						entrezId = split[0];
						Matcher matcher = uphenoTermidPattern.matcher(split[2]);
						if (!matcher.find()) {
							System.out.println("pattern not matched in: "+ line);
							continue;
						}
						annotatedTermId = matcher.group(1);
					}
					// HPO lines are tab-separated, with the gene id in column 0 and the term id in
					// column 3.
					if(isHpo){
						split = tabstopp.split(line);
						entrezId = split[0];
						annotatedTermId = split[3];
					}
					// Ids are resolved including alternative ids. Ids that cannot be resolved are
					// reported on stderr and the line is skipped.
					Term t = ontology.getTermIncludingAlternatives(annotatedTermId);
					
					if(t == null){
						System.err.println("Could not find term for ID:" + annotatedTermId + " parsed from line: " + line);
						continue;
					}
					HashSet<Term> annotationsOfGene;
					// Repeated gene-term pairs collapse into the gene's set, so each term counts
					// once per gene.
					if(gene2annot.containsKey(entrezId)){
						annotationsOfGene = gene2annot.get(entrezId);
					}
					else{
						annotationsOfGene = new HashSet<Term>();
					}
					annotationsOfGene.add(t);
					gene2annot.put(entrezId, annotationsOfGene);
				}
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return gene2annot;
	}
	
	/**
	 * Get the option value or null if it is not set.
	 * 
	 * @param option The option name
	 * @param commandLine The command line
	 * @return The option value or null
	 */
	public static String getOption(String option, CommandLine commandLine)
	{
		// main relies on the null result to find missing required options.
		if (commandLine.hasOption(option))
			return commandLine.getOptionValue(option);

		return null;
	}
	

}
