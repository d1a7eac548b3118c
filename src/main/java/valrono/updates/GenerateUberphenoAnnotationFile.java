/*
 * Builds the human-gene-to-Uberpheno annotation files. The Uberpheno ontology given by -u is
 * loaded and stored, with its slim graph and the -d data folder, in static fields of
 * UberphenoUtil, which then parses the mouse, zebrafish and human annotations into
 * UberphenoUtil.geneid2gene. Each human gene gets one output line for each of its own annotations
 * and one for each annotation of each of its orthologs that is in the data set. Every written
 * gene/term pair is also recorded, through putTerm2GeneMap, for that term and its ancestors in an
 * in-memory map. That map becomes the second file, sorted by how many genes each term has, and the
 * per-organism counts are printed at the end.
 */
package valrono.updates;

import hpo.DiseaseEntry;
import hpo.DiseaseId;
import hpo.HPOutils;

import java.io.BufferedWriter;
import java.io.File;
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
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import valrono.Gene;
import valrono.UberphenoUtil;

import sonumina.math.graph.SlimDirectedGraphView;

/**
 * Use this class to generate the annotation file of human genes to Uberpheno terms
 * ("HSgenes_crossSpeciesPhenoAnnotation.txt"). The syntax is as follows:
 * 
 * #Entrez Gene ID of human gene ; Gene symbol ; Annotated Uberpheno term ; Evidence
 * # For annotations stemming from human diseases 'Evidence' contains the Disease-ID (e.g. OMIM or Orphanet-ID
 * # For annotations stemming from model organisms 'Evidence' contains the organism name and the ID of the gene in the model organism
 * 
 * In addition a file (crossSpeciesPheno_2_HSgenes.txt) is written that shows which terms
 * are linked to which genes (including all ancestor terms).
 */
public class GenerateUberphenoAnnotationFile {

	/**
	 * Each of -d, -u and -o takes one value; getOption yields null for any option that was not
	 * given.
	 */
	public static void main(String[] args) throws ParseException {
		CommandLineParser commandLineParser = new BasicParser();
		Options options = new Options();
		options.addOption("d", true, "data-folder");
		options.addOption("u", true, "uberpheno");
		options.addOption("o", true, "outfolder");
		
		CommandLine commandLine = commandLineParser.parse(options, args);
		String ontologyFilePath = getOption("u", commandLine);
		String dataFolderPath = getOption("d", commandLine);
		String outfolder = getOption("o", commandLine);

		// Makes sure the folder ends with the platform separator, e.g. "data" becomes "data/" on
		// Unix; a path that already ends with it is left as it is.
		if (!dataFolderPath.endsWith("" + File.separatorChar)) dataFolderPath += File.separatorChar;
		   
		OBOParser oboParser = new OBOParser(ontologyFilePath);
		// A parse error ends the run.
		try {
			System.out.println(oboParser.doParse());
		} catch (OBOParserException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		TermContainer termContainer = new TermContainer(oboParser.getTermMap(), oboParser.getFormatVersion(), oboParser.getDate());
		Ontology uberpheno = new Ontology(termContainer);
		SlimDirectedGraphView<Term> uberphenoSlim = uberpheno.getSlimGraphView();
		
		// These static fields are set before the three parse calls, and putTerm2GeneMap later
		// reads uberphenoSlim back through UberphenoUtil.
		UberphenoUtil.uberpheno = uberpheno;
		UberphenoUtil.uberphenoSlim = uberphenoSlim;
		UberphenoUtil.rootDataFolder = dataFolderPath;
		
		// The loop below reads UberphenoUtil.geneid2gene and the HPOutils maps, so these calls
		// must come before it.
		UberphenoUtil.parseMpoAndAnnotations(true);
		UberphenoUtil.parseZPAndAnnotations();
		UberphenoUtil.parseHPOAndAnnotations();

		try (BufferedWriter out = new BufferedWriter(new FileWriter(outfolder + File.separatorChar + "HSgenes_crossSpeciesPhenoAnnotation.txt"))) {
			out.write("#Entrez Gene ID of human gene ; Gene symbol ; Annotated Uberpheno term ; Evidence\n" +
				"# For annotations stemming from human diseases 'Evidence' contains the Disease-ID (e.g. OMIM or Orphanet-ID\n" +
				"# For annotations stemming from model organisms 'Evidence' contains the organism name and the ID of the gene in the model organism\n");
			
			// The total counts every data line written; human, mouse and zebrafish split it by
			// source, and ortholog lines from any other organism count only toward the total.
			int annotationCountTotal = 0,
					annotationCountHuman = 0,
					annotationCountMouse = 0,
					annotationCountZebrafish = 0;
			
			// Maps each term to the human genes annotated to it or to one of its descendants; the
			// set keeps a gene from being listed twice for the same term.
			HashMap<Term,HashSet<Gene>> upheno2genes = new HashMap<>();
			
			// Only human genes produce lines; mouse and zebrafish genes contribute only as
			// orthologs of a human gene.
			for (Gene g : UberphenoUtil.geneid2gene.values()) {
				if(g.getFromOrganism().equals(Gene.Organism.HUMAN)){
					
					// Human gene ids are parsed as Entrez integers, so a non-numeric id throws
					// NumberFormatException and stops the run.
					int entrez = Integer.parseInt(g.getId());
					HashSet<Term> annotationsHuman = g.getAnnotations();
					
					// to output OMIM-/ORPHA-IDs as evidence-codes
					// 1. get diseases, that gene is linked to:
					HashSet<DiseaseId> diseasesForGene = HPOutils.diseaseGeneMapper.entrezId2diseaseIds.get(entrez);
					
					// The evidence for an annotation lists those diseases of the gene whose own
					// terms, mapped into Uberpheno, include that annotation.
					for (Term annot : annotationsHuman) {
						// string with comma-separated list of disease-IDs
						String append = "";
						boolean first = true;
						for (DiseaseId did : diseasesForGene) {
							
							// A disease id with no entry in diseaseId2entry adds no evidence.
							if(!HPOutils.diseaseId2entry.containsKey(did)) continue;
							
							DiseaseEntry disease = HPOutils.diseaseId2entry.get(did);
							HashSet<Term> annotations = new HashSet<>(disease.getAllAssociatedTerms());
							HashSet<Term> uphenoAnnotations = new HashSet<>();
							for (Term t : annotations) {
								// Each disease term is looked up by its ID string in Uberpheno,
								// alternative IDs included, so it can be compared with the gene's
								// annotations, which are Uberpheno terms.
								Term uphenoTerm = uberpheno.getTermIncludingAlternatives(t.getIDAsString());
								uphenoAnnotations.add(uphenoTerm);
							}
							if(uphenoAnnotations.contains(annot)){
								// Example: if diseases A and B both carry the term, append becomes
								// "A,B"; if none do, it stays empty and the line ends with ";".
								if(!first) append += ",";
								else first = false;
								append += did.toString();
							}
						}
						
						// The fields are separated by ";", and the term is written through its
						// toString.
						out.write(g.getId()+";"+g.getSymbol()+";"+annot+";"+append+"\n");
						putTerm2GeneMap(g, annot, upheno2genes);
						annotationCountTotal++;
						annotationCountHuman++;
					}

					// for each one of gene's orthologs that is in the dataset, add the ortholog's
					// annotations to the human gene
					for (String orthologId : g.getOrthologs()) {
						// Orthologs that are absent from geneid2gene are skipped.
						if (!UberphenoUtil.geneid2gene.containsKey(orthologId)) {
							
							// if gene is not in dataset
							continue;
						}
						
						Gene orthoGene = UberphenoUtil.geneid2gene.get(orthologId);
						if (orthoGene.getAnnotations() != null) {
							for (Term t : orthoGene.getAnnotations()) {
								// Null terms are reported and skipped, so they are neither written
								// nor counted.
								if(t == null) {
									// gene has a null term among its annotations:
									System.out.println("gene " + orthoGene + " was annotated to nullterm");
									continue;
								}

								// For ortholog lines, the evidence field is the ortholog gene's
								// toString.
								out.write(g.getId()+";"+g.getSymbol()+";"+ t +";"+orthoGene+"\n");
								
								putTerm2GeneMap(g, t, upheno2genes);
								annotationCountTotal++;
								if(orthoGene.getFromOrganism().equals(Gene.Organism.MOUSE)) annotationCountMouse++;
								if(orthoGene.getFromOrganism().equals(Gene.Organism.ZEBRAF)) annotationCountZebrafish++;
							}
						}
					}
					
				}
			}
			out.close();

			System.out.println("Total amount of annotations: " + annotationCountTotal);
			System.out.println(" Number of human annotations: " + annotationCountHuman);
			System.out.println(" Number of mouse annotations: " + annotationCountMouse);
			System.out.println(" Number of zebrafish annotations: " + annotationCountZebrafish);
			
			System.out.println("writing term-2-gene mapping:");
			
			try (BufferedWriter termOut = new BufferedWriter(new FileWriter(outfolder + File.separatorChar + "crossSpeciesPheno_2_HSgenes.txt"))) {
				
				ArrayList<Term> keys = new ArrayList<>(upheno2genes.keySet());
				// The sort is ascending by gene count, so terms with the fewest genes come first
				// and the broadest terms come last.
				Collections.sort(keys, new Comparator<Term>(){

					@Override
					public int compare(Term t1, Term t2) {
						// Set sizes are non-negative ints, so this difference cannot overflow.
						return upheno2genes.get(t1).size()-upheno2genes.get(t2).size();
					}
				});
				
				for(Term t:keys){
					// Each line is "id;name" followed by ";geneId,symbol" for every gene, in the
					// set's iteration order.
					termOut.write(t.getIDAsString() + ";" + t.getName());
					for(Gene g:upheno2genes.get(t)){
						termOut.write(";" + g.getId()+","+g.getSymbol());
					}
					termOut.write("\n");
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * for given gene "g" and uphenoTerm "t", put the gene for "t" and all of its ancestors in the hashmap "upheno2genes".
	 * Creates or updates an entry of the map accordingly.
	 * @param g
	 * @param t
	 * @param upheno2genes
	 */
	private static void putTerm2GeneMap(Gene g, Term t, HashMap<Term,HashSet<Gene>> upheno2genes) {
		// Adds g to the gene set of every term that getAncestors returns for t, creating the set
		// on first use; putting back an existing set only rebinds the same object.
		for(Term uphenoTerm:UberphenoUtil.uberphenoSlim.getAncestors(t)){
			
			HashSet<Gene> genesForTerm;
			if (upheno2genes.containsKey(uphenoTerm)) {
				genesForTerm = upheno2genes.get(uphenoTerm);
			} else {
				genesForTerm = new HashSet<Gene>();
			}
			genesForTerm.add(g);
			upheno2genes.put(uphenoTerm, genesForTerm);
		}
	}

	/**
	 * Get the option value if the option was actually defined, <code>"-" + option </code>
	 * 
	 * @param option
	 * @param commandLine
	 * @return
	 */
	public static String getOption(String option, CommandLine commandLine) {
		// Returns null when the option is absent.
		if (commandLine.hasOption(option)) {
			return commandLine.getOptionValue(option);
		}
		return null;
	}
	
}
