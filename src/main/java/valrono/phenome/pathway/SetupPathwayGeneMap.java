/*
 * Standalone program that loads phenotype ontology annotations through HPOutils and parses a
 * tab-separated gene-pathway list into two static maps. It then writes one file of gene-to-term
 * rows and one gene list per pathway. parseGene2PathwayRelations must run before the per-pathway
 * loop, because that loop iterates pathway2genes.
 */
package valrono.phenome.pathway;

import hpo.HPOutils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ontologizer.go.Term;

/**
 * 
 * Prepares files to identify pathway shared among genes 
 * Reads KEGG information an NCBI-entrez gene-> phenotype map
 * 
 */
public class SetupPathwayGeneMap {
	
	private static final String gene2pathwayFile = "/Users/jdoe/Data/biodata/KEGG/20.7.2010/hsa_pathway.list.list";
	
	private static final String pathwayToGenes = "/Users/jdoe/Data/biodata/KEGG/pathway2genes/pathway2genes";
	
	private static final String geneToHPO = "/Users/jdoe/Data/biodata/KEGG/pathway2genes/genes2hpo";
	
	/**
	 * Gene id to the set of its pathway ids, filled while parsing.
	 */
	private static final HashMap<Integer,HashSet<String>> gene2pathways = new HashMap<Integer, HashSet<String>>();
	
	/**
	 * Pathway id to the set of its gene ids; each key becomes one output file.
	 */
	private static final HashMap<String,HashSet<Integer>> pathway2genes = new HashMap<String, HashSet<Integer>>();
	
	
	public static void main(String[] args) throws IOException{
		String omimOntologyPath = "/Users/jdoe/Documents/workspace/omimontology_uptodate/";
		String oboFile = omimOntologyPath+"human-phenotype-ontology.obo";
		String mim2termFile = omimOntologyPath+"phenotype_annotation.omim";
		
		HPOutils.setOboFile(oboFile);
		HPOutils.setMim2termFile(mim2termFile);
		HPOutils.setBioDataPath("/Users/jdoe/Data/biodata/NCBI/");
		
		// Fills HPOutils.entrezId2terms, which the gene-to-term loop below reads.
		HPOutils.parseOntoAndAssociation();
		
		// setup files with relation pathways -> genes -> phenotypes
		parseGene2PathwayRelations();
		
		BufferedWriter outGE2HP = new BufferedWriter(new FileWriter(geneToHPO));
		// A header line comes first, then one tab-separated "gene id, term id" row per line.
		outGE2HP.write("GoStat IDs Format Version 1.0\n");
		for(int entrezId : HPOutils.entrezId2terms.keySet()){
			ArrayList<Term> terms = HPOutils.entrezId2terms.get(entrezId);
			// prevent null pointer exceptions
			if(terms != null){
				for(Term t : terms){
					// Only organ abnormality terms are written, so a gene with none of them gets
					// no row.
					if(HPOutils.isOrganAbnormalityTerm(t)){
						outGE2HP.write(entrezId+"\t"+t.getIDAsString()+"\n");
					}
				}
			}
		}
		outGE2HP.close();
		
		for(String pathway : pathway2genes.keySet()){
			// Each pathway gets its own file, named by the base path plus "_" and the pathway id;
			// FileWriter replaces any existing file.
			BufferedWriter outPW2GE = new BufferedWriter(new FileWriter(pathwayToGenes+"_"+pathway));
			for(int entrezId : pathway2genes.get(pathway)){
				outPW2GE.write(entrezId+"\n");
			}
			
			outPW2GE.close();
		}
		
	}

	/**
	 * Fills the two hashmaps gene2pathways and pathway2genes
	 * @throws IOException
	 */
	private static void parseGene2PathwayRelations() throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(gene2pathwayFile));
		
		String line = null;
		while((line=in.readLine())!=null){
			String[] elements = line.split("\t"); // [entrezID] [tab] [pathway ID]
			// Strips every non-digit from the first column, so "ab:1234" becomes 1234. A column
			// with no digits throws NumberFormatException, and a line without a tab fails on
			// elements[1].
			int geneId = Integer.parseInt(elements[0].replaceAll("\\D", ""));
			// The greedy pattern removes everything up to the last colon, so "x:y:00010" becomes
			// "00010"; an id without a colon stays unchanged.
			String pathwayId = elements[1].replaceAll(".+:", "");
		
			System.out.println(geneId+" - "+pathwayId);
		
			// put geneId into hashmap of pathways
			HashSet<Integer> genesForPathway;
			// Gets or creates the set, then puts it back; a duplicate line leaves both maps
			// unchanged.
			if(pathway2genes.containsKey(pathwayId)){
				genesForPathway = pathway2genes.get(pathwayId);
			} else{
				genesForPathway = new HashSet<Integer>();
			}
			genesForPathway.add(geneId);
			pathway2genes.put(pathwayId, genesForPathway);
			
			// put pathway to geneId
			HashSet<String> pathwaysOfGene;
			if(gene2pathways.containsKey(geneId)){
				pathwaysOfGene = gene2pathways.get(geneId);
			} else{
				pathwaysOfGene = new HashSet<String>();
			}
			
			pathwaysOfGene.add(pathwayId);
			gene2pathways.put(geneId, pathwaysOfGene);
		}
		
		// The reader is closed only when the loop ends without an exception.
		in.close();	
	}

}
