/*
 * Lists mouse genes with phenotypes under MP:0005371 together with their human orthologs. The
 * mouse ontology is parsed into the static mpo and its slim view, and that view's descendants of
 * the term form the filter. mpo must be set before the phenotype report is read, because each
 * row's term ID is resolved through it. Gene IDs from matching rows then select rows of the
 * ortholog report, and every mouse gene with at least one ortholog is written with its orthologs
 * and terms.
 */
package valrono.genelists;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ontologizer.go.OBOParser;
import ontologizer.go.OBOParserException;
import ontologizer.go.Ontology;
import ontologizer.go.Term;
import ontologizer.go.TermContainer;

import sonumina.math.graph.SlimDirectedGraphView;

public class CreateMouseToHumanLimbGenesList {


	static String mouseOntologyFile = "/Users/jdoe/Data/MGIdata/MPheno_OBO.ontology.ontology";
	private static HashMap<Integer, HashSet<Integer>> mouse2humans;
	static String abnormalLimbId = "MP:0005371";
	private static Ontology mpo;
	private static SlimDirectedGraphView<Term> mpoSlim;
	public static void main(final String[] args) throws IOException
	{
		OBOParser oboParser = new OBOParser(mouseOntologyFile,
				1);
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
		
		// Wraps the parsed terms in an Ontology; the slim view built from it supplies the
		// descendant lookups.
		TermContainer termContainer = new TermContainer(oboParser.getTermMap(), oboParser.getFormatVersion(), oboParser.getDate());
		mpo = new Ontology(termContainer);
		
		mpoSlim = mpo.getSlimGraphView();
		
		Term abnLimbTerm = mpo.getTerm(abnormalLimbId);
		ArrayList<Term> interestingTerms = mpoSlim.getDescendants(abnLimbTerm);
		
		// load mouse id to MP terms data
		HashMap<String, HashSet<Term>> mgi2pheno = parseMousePhenotypeData(interestingTerms);
		
		System.out.println("mgi's with limb terms: " + mgi2pheno.size());
		
		// load mouse id to human gene mapping
		HashMap<String, HashSet<String>> mouse2human = parseMouseHumanMap(new HashSet<String>(mgi2pheno.keySet()));

		System.out.println("with ortho: " + mouse2human.keySet().size());
		
		// write to file .. but don't forget the phenos!
		BufferedWriter out = new BufferedWriter(new FileWriter("/Users/jdoe/Documents/projects/limb-study/limbGenesMouseOrtho.txt"));
		out.write("MGI-ID"+"\t"+"Human Gene (Symbol/EntrezGeneId)"+"\t"+"Mouse Phenotypes"+"\n");
		// Only mouse genes that have an ortholog are written, since the loop runs over the
		// ortholog map.
		for (String mouseId : mouse2human.keySet()) {
			HashSet<Term> phenos = mgi2pheno.get(mouseId);
			HashSet<String> human = mouse2human.get(mouseId);
			String outStr = mouseId + "\t" + human + "\t" + phenos + "\n";
			// The brackets from each set's toString are removed, so "[A (1), B (2)]" is written as
			// "A (1), B (2)".
			outStr = outStr.replaceAll("(\\[|\\])", ""); // discard brackets
			out.write(outStr);
		}
		out.close();
	}

	private static HashMap<String, HashSet<Term>> parseMousePhenotypeData(
			ArrayList<Term> interestingTerms) throws IOException {
		HashMap<String, HashSet<Term>>  mgiId2mpterms = new HashMap<String, HashSet<Term>>();
		try (BufferedReader in = new BufferedReader(new FileReader(new File(
				"/Users/jdoe/Data/MGIdata/MGI_PhenoGenoMP.rpt.rpt"
		)))) {
			// MGI ID \t NAME \t ID \t STRAIN \t MOUSE GENEIDs \t DB SOURCE
			String line = null;
			while ((line = in.readLine()) != null)
			{
				String[] lineElements = line.split("\t"); 
				// Column 2 is the MP term ID; an ID the ontology lacks aborts the whole run.
				Term t = mpo.getTerm(lineElements[2]);
				if (t == null)
				{
					throw new RuntimeException("not found termid: " + lineElements[2]);
				}
				// contains on the list is a linear scan, done once per report line.
				if (!interestingTerms.contains(t)) {
					continue; // one of the interesting terms?
				}
			
				String mgiGeneIds = lineElements[4].trim();
				// Column 4 can hold several comma-separated gene IDs; each ID gets the term, and
				// the set drops a term seen twice for one gene.
				for (String mgiGeneId : mgiGeneIds.split(",")) {
					HashSet<Term> termsForGene;
					if (mgiId2mpterms.containsKey(mgiGeneId)) {
						termsForGene = mgiId2mpterms.get(mgiGeneId);
					} else {
						termsForGene = new HashSet<Term>();
					}
					termsForGene.add(t);
					mgiId2mpterms.put(mgiGeneId, termsForGene);
				}
			}
		}
		
		return mgiId2mpterms;
	}

	private static HashMap<String, HashSet<String>> parseMouseHumanMap(
			HashSet<String> interestingMGIids) throws IOException {
		HashMap<String, HashSet<String>> mouse2human = new HashMap<String, HashSet<String>>();
		
		try (BufferedReader in = new BufferedReader(new FileReader(new File(
				"/Users/jdoe/Data/MGIdata/HMD_HumanPhenotype.rpt.rpt"
		)))) {
			String line = null;
			while ((line = in.readLine()) != null)
			{
				String[] lineElements = line.split("\t");
				// Column 3 holds the MGI ID, and columns 0 and 1 hold the human symbol and Entrez
				// ID, joined as "SYM (123)".
				String mgiId = lineElements[3].trim();
				String humanSymbol = lineElements[0].trim();
				String humanEntrez = lineElements[1].trim();
				if (interestingMGIids.contains(mgiId)) {
					HashSet<String> mappedHuman;
					if (mouse2human.containsKey(mgiId)) {
						mappedHuman = mouse2human.get(mgiId);
					} else {
						mappedHuman = new HashSet<String>();
					}
					// Several rows for one mouse ID add to the same set, so one mouse gene can
					// list several human genes.
					mappedHuman.add(humanSymbol+" ("+humanEntrez+")");
					System.out.println("put : " + mgiId+ " -> "+ mappedHuman);
					mouse2human.put(mgiId, mappedHuman);
				}
			}
		}
		return mouse2human;
	}

}
