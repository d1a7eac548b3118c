/*
 * Collects candidate genes from three sources into one map keyed by Entrez ID, then writes them as
 * a table: HPO disease annotations, a pathway list and a mouse ortholog list. Each source adds one
 * evidence row per hit to the shared LimbGene object, creating that object the first time the gene
 * appears, so a gene found by several sources or diseases collects several rows. getHPO must run
 * first, because it loads the ontology that the term and disease steps read and fills
 * symbol2entrez, which the pathway step needs. Genes are written in descending order of evidence
 * count.
 */
package valrono.genelists;

import hpo.DiseaseEntry;
import hpo.HPOutils;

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

import ontologizer.go.Term;

public class AddHPOGenesToPWandMouseLimbGenes {
	
	private static String omimontologyPath = "/Users/jdoe/Documents/workspace/omimontology_uptodate/";
	private static String ncbidataPath = "/Users/jdoe/Data/ncbidata/";
	private static HashMap<Integer, HashSet<String>> interestingGene2omims;
	/**
	 * This maps an uppercased symbol to its Entrez ID and is built in getHPO from the disease-gene
	 * mapper; when two IDs share a symbol, the one iterated last wins.
	 */
	private static HashMap<String, Integer> symbol2entrez;
	public static final String omimHPOSource = "Omim/HPO";
	public static final String mouseModellSource = "MPO";
	public static final String pathwaySource = "Pathways";


	public static void main(String[] args) throws IOException {
		
		HashMap<Integer, LimbGene> entrez2limbGenes = new HashMap<Integer, LimbGene>(); 
		// gather genes through hpo/omim associations
		getHPO();
		HashSet<Term> interestingTerms = getInterestingHPOTerms();
		addInterestingGenesViaHPO(interestingTerms,entrez2limbGenes);
		addPathwayGenes(entrez2limbGenes);
		addMouseGenes(entrez2limbGenes);
		
		BufferedWriter out = new BufferedWriter(new FileWriter("/Users/jdoe/Documents/projects/limb-study/allData.txt"));
		out.write("Gene"+"\t"+"Evidence Type"+"\t"+"Evidence Text"+"\n");
		ArrayList<LimbGene> limbGenes = new ArrayList<LimbGene>(entrez2limbGenes.values());
		// Genes are sorted by evidence count, highest first; the sort is stable, so ties keep the
		// map's iteration order.
		Collections.sort(limbGenes, new Comparator<LimbGene>() {

			@Override
			public int compare(LimbGene o1, LimbGene o2) {
				return  o2.evidences.size()-o1.evidences.size();
			}
			
		});
		
		for (LimbGene limbGene : limbGenes) {
			for (int i = 0; i  < limbGene.evidences.size(); i++) {
				// Only a gene's first row names it; later rows start with an empty cell, so a gene
				// with three evidences takes three rows under one label.
				if (i == 0) {
					out.write(limbGene.symbol+" ("+limbGene.entrezId+")"+"\t");
				} else {
					out.write("\t");
				}
				LimbGeneEvidence evidence = limbGene.evidences.get(i);
				out.write(evidence.source+"\t"+evidence.comments+"\n");
			}
		}
		
		out.close();
		
	}

	/**
	 * Reads the semicolon-separated ortholog file, skipping its header, and adds one mouse
	 * evidence per line; the first field holds the symbol and the Entrez ID.
	 */
	private static void addMouseGenes(
			HashMap<Integer, LimbGene> entrez2limbGenes) {
		try {
			BufferedReader in = new BufferedReader(new FileReader("/Users/jdoe/Documents/projects/limb-study/mouseOrtho.csv"));
			String line = null;
			in.readLine(); // header line
			while ((line = in.readLine()) != null) {
				String[] lineElements = line.split(";");
				String symbolAndEntrez = lineElements[0];
				// Parentheses are stripped, so "Dshb (1813)" splits on whitespace into the symbol
				// and the ID.
				symbolAndEntrez = symbolAndEntrez.replaceAll("(\\(|\\))", "");
				String[] symAndEntrez = symbolAndEntrez.split("\\s+");
				String entrezString = symAndEntrez[1].trim(); // e.g. 1813
				String symbol = symAndEntrez[0].trim().toUpperCase(); // e.g. DSHB

				int entrez = Integer.parseInt(entrezString);
				// The evidence text is the line minus its first field and any trailing semicolons:
				// "x;a;b;;" becomes "a;b".
				String evidenceText = line.replaceAll("^.+?;","");
				evidenceText = evidenceText.replaceAll(";+$","");
				LimbGene gene;
				// An existing gene keeps the symbol given by whichever source created it.
				if (entrez2limbGenes.containsKey(entrez)) {
					gene = entrez2limbGenes.get(entrez);
				} else {
					gene = new LimbGene();
					gene.entrezId = entrez;
					gene.symbol = symbol;
				}
				LimbGeneEvidence evidence = new LimbGeneEvidence();
				evidence.source = mouseModellSource;
				// comments starts empty, so += simply sets it.
				evidence.comments += "Mouse Ortho:"+evidenceText;
				gene.evidences.add(evidence);
				// Putting an existing gene back is harmless; the put matters only for newly
				// created genes.
				entrez2limbGenes.put(entrez, gene);
			}
			
			
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		System.out.println("with mouse i have " + entrez2limbGenes.size());
	}

	private static void addPathwayGenes(
			HashMap<Integer, LimbGene> entrez2limbGenes) {
		try {
			BufferedReader in = new BufferedReader(new FileReader("/Users/jdoe/Documents/projects/limb-study/pathwayGenes.csv"));
			String line = null;
			in.readLine(); // header line
			while ((line = in.readLine()) != null) {
				String[] lineElements = line.split(";");
				String symbol = lineElements[0].toUpperCase(); // e.g. DSHB 
				String evidenceText = line.replaceAll("^.+?;","");
				evidenceText = evidenceText.replaceAll(";+$","");
				// Pathway lines carry only a symbol, so a symbol with no mapped ID is reported and
				// dropped.
				if (!symbol2entrez.containsKey(symbol)) {
					System.out.println("no entrez id for pathway symbol: " + symbol);
					continue;
				}
				int entrez = symbol2entrez.get(symbol);
				LimbGene gene;
				if (entrez2limbGenes.containsKey(entrez)) {
					gene = entrez2limbGenes.get(entrez);
				} else {
					gene = new LimbGene();
					gene.entrezId = entrez;
					gene.symbol = symbol;
				}
				LimbGeneEvidence evidence = new LimbGeneEvidence();
				evidence.source = pathwaySource;
				evidence.comments += "Pathway:"+evidenceText;
				gene.evidences.add(evidence);
				entrez2limbGenes.put(entrez, gene);
			}
			
			
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		System.out.println("with pathway i have " + entrez2limbGenes.size());
	}

	/**
	 * Returns the slim-graph descendants of HP:0000924, without that term itself, minus every
	 * descendant of HP:0003197 as the slim graph returns them.
	 */
	private static HashSet<Term> getInterestingHPOTerms() {
		HashSet<Term> interestingTerms = new HashSet<Term>();
		
		Term abnMusculoscSys = HPOutils.organAbnormalitySubgraph.getTerm("HP:0000924");
		Term removeThisAndDesc = HPOutils.organAbnormalitySubgraph.getTerm("HP:0003197"); // remove this and desc.
		HashSet<Term> removeTerms = new HashSet<Term>();
		removeTerms.addAll(HPOutils.organAbnormalitySubgraphSlim.getDescendants(removeThisAndDesc));
		ArrayList<Term> interesting = HPOutils.organAbnormalitySubgraphSlim.getDescendants(abnMusculoscSys);
		interesting.remove(abnMusculoscSys);
		interestingTerms.addAll(interesting);
		interestingTerms.removeAll(removeTerms);
		System.out.println("finally i have " + interestingTerms.size() +" interesting terms");
		return interestingTerms;
	}

	private static void addInterestingGenesViaHPO(HashSet<Term> interestingTerms, HashMap<Integer, LimbGene> entrez2limbGenes) {
		int numberOmim = 0;
		for (DiseaseEntry entry : HPOutils.diseaseId2entry.values()) {
			
			ArrayList<Term> annotations = entry.getOrganAssociatedTerms();
			
			// count number of interesting terms
			int numberInterestingAnnotations = 0;
			for (Term t : annotations) {
				if (interestingTerms.contains(t)) {
					numberInterestingAnnotations++;
				}
			}

			// Only diseases with at least two annotations in the interesting set count; a term
			// listed twice counts twice.
			if (numberInterestingAnnotations >= 2) {
				// add all genes
				numberOmim++;
				// Every gene of a qualifying disease gets one evidence naming the disease ID and
				// name; a null result adds nothing.
				HashSet<Integer> genesOfMim = 
						HPOutils.diseaseGeneMapper.getEntrezFromDisease(entry.getDiseaseId());
				if (genesOfMim != null) {
					// i found genes
					for (int entrez : genesOfMim) {
						LimbGene gene;
						if (entrez2limbGenes.containsKey(entrez)) {
							gene = entrez2limbGenes.get(entrez);
						} else {
							gene = new LimbGene();
							gene.entrezId = entrez;
							String symbol = HPOutils.diseaseGeneMapper.entrez2symbol.get(entrez);
							if (symbol == null) {
								System.out.println("no symbol found for: "+entrez);
								// Without a known symbol, the label falls back to the ID, e.g.
								// "1234 (entrezId)".
								gene.symbol = entrez+" (entrezId)";
							} else {
								gene.symbol = symbol;
							}
						}
						LimbGeneEvidence evidence = new LimbGeneEvidence();
						evidence.source = omimHPOSource;
						evidence.comments += "MIM:"+entry.getDiseaseId()+"/"+
								entry.getName();
						gene.evidences.add(evidence);
						entrez2limbGenes.put(entrez,gene);
					}
					
				}
			}
		}
		System.out.println("number omim entries: " + numberOmim);
		System.out.println("finally i have " + entrez2limbGenes.size());		
	}

	/**
	 * Loads the ontology and annotations into HPOutils static state, then inverts the mapper's
	 * ID-to-symbol map with uppercased keys so they match the uppercased pathway symbols.
	 */
	private static void getHPO() {
		String oboFile = omimontologyPath+"human-phenotype-ontology.obo";
		String mim2termFile = omimontologyPath+"phenotype_annotation.omim";

		HPOutils.setOboFile(oboFile);
		HPOutils.setMim2termFile(mim2termFile);
		HPOutils.setBioDataPath(ncbidataPath);
		HPOutils.parseOntoAndAssociation();	
		
		symbol2entrez = new HashMap<String, Integer>();
		for (int entrez : HPOutils.diseaseGeneMapper.entrez2symbol.keySet()) {
			symbol2entrez.put(HPOutils.diseaseGeneMapper.entrez2symbol.get(entrez).toUpperCase(),entrez);
		}
		
	}
	


}
