/*
 * Writes, for each pairing of a term similarity measure with a gene similarity measure, a file of
 * paired values over phenotype term pairs. main sets up and parses the ontology and annotations
 * through the static HPOutils state, loads two term measures and three gene measures, then calls
 * writeCorrelationValues once per combination. Each call reads HPOutils.organAbnormalitySubgraph,
 * organAbnormalitySubgraphSlim and term2entrezIds, so parseOntoAndAssociation has to run before
 * it. Only unordered pairs of annotated terms that are not ancestor and descendant of each other,
 * and whose gene sets each hold 2 to 15 genes, produce a line.
 */
package valrono.phenome.termcorrelation;

import hpo.HPOutils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import ontologizer.go.Term;

public class CorrelateTermSimilarity {
	
	public static void main(String[] args) throws IOException{
		
		HPOutils.setOboFile("/Users/jdoe/Documents/workspace/omimontology_uptodate/human-phenotype-ontology.obo");
		HPOutils.setMim2termFile("/Users/jdoe/Documents/workspace/omimontology_uptodate/phenotype_annotation.omim");
		HPOutils.setBioDataPath("/Users/jdoe/Data/biodata/NCBI/");
		HPOutils.parseOntoAndAssociation();
		
		System.out.println("read term similarities");
		ArrayList<TermSimilarity> termSimilarities = CorrelateTermSimilarity.loadTermSimilarities();
		
		System.out.println("read gene similarities");
		ArrayList<GeneSimilarity> geneSimilarities = CorrelateTermSimilarity.loadGeneSimilarities();
		
		System.out.println("compute stuff");
		// Two term measures times three gene measures gives six calls, each writing its own file.
		for( TermSimilarity termSim: termSimilarities ){
			for( GeneSimilarity geneSim: geneSimilarities ){
				writeCorrelationValues( termSim, geneSim );
			}
		}
		
	}

	private static void writeCorrelationValues(TermSimilarity termSim, GeneSimilarity geneSim) throws IOException {
		
		// The file is named after both measures, e.g. "CO_RWsmallNet", and its first line is the
		// header "CO;RWsmallNet".
		BufferedWriter out = new BufferedWriter( new FileWriter("/nfs/labuser/hpo/correlations/"+termSim.getName()+"_"+geneSim.getName()));
		out.write( termSim.getName()+";"+geneSim.getName()+"\n");
		
		// Copying into a list gives indices, so the inner loop can start at i+1 and visit each
		// unordered pair only once.
		ArrayList<Term> allTerms = new ArrayList<Term>();
		
		for( Term t: HPOutils.organAbnormalitySubgraph ){
			allTerms.add( t );
		}
		
		for( int i=0; i<allTerms.size(); i++ ) {
			if( i%100==0 ){
				System.out.println( i + " -> "+ termSim.getName()+" "+ geneSim.getName() );
			}
			Term term1 = allTerms.get(i);

			// Terms without a gene annotation are skipped before their ancestors and descendants
			// are fetched.
			if( !HPOutils.term2entrezIds.containsKey(term1) ) {
				continue;
			}
			
			// Ancestors and descendants come from the slim subgraph, and the inner loop uses them
			// to skip pairs on one line of descent.
			ArrayList<Term> ancestorsOfTerm1 = HPOutils.organAbnormalitySubgraphSlim.getAncestors(term1);
			ancestorsOfTerm1.remove(term1);
			ArrayList<Term> descendentsOfTerm1 = HPOutils.organAbnormalitySubgraphSlim.getDescendants(term1);
			descendentsOfTerm1.remove(term1);
			
			for( int j=i+1; j<allTerms.size(); j++ ){
				Term term2 = allTerms.get(j);
				
				if( term1.equals(term2) || ancestorsOfTerm1.contains(term2) || descendentsOfTerm1.contains(term2) || !HPOutils.term2entrezIds.containsKey(term2) ) {
					continue;
				}
				
				HashSet<Integer> genes1 = HPOutils.term2entrezIds.get(term1);
				HashSet<Integer> genes2 = HPOutils.term2entrezIds.get(term2);
				// Both sets need 2 to 15 genes inclusive, so a pair where one set has 1 or 16
				// genes is skipped.
				if( genes1.size()>=2 && genes1.size()<=15 && genes2.size()>=2 && genes2.size()<=15 ){
					double termSimilarity = termSim.getSimilarity(term1,term2);
					double geneSimilarity = geneSim.getSimilarity(genes1,genes2);
					// NaN comes back when neither set has a gene in the gene measure's index
					// (0/0), and such pairs are not written.
					if(!Double.isNaN(geneSimilarity)){
						// co-occurrence similarities are written log-transformed
						if( termSim.getName().equals("CO") && termSimilarity>0 ){
							// Values of zero or below are left as they are, since Math.log would
							// give -Infinity for 0 and NaN for negatives.
							termSimilarity = Math.log(termSimilarity);
						}
						out.write(termSimilarity+";"+geneSimilarity+"\n");
					}
				}
			}
		}
		
		// Closing flushes the buffered lines to the file.
		out.close();
	}

	private static ArrayList<GeneSimilarity> loadGeneSimilarities() throws IOException {
		ArrayList<GeneSimilarity> geneSimilarities = new ArrayList<GeneSimilarity>();
		
		// The last argument selects binary matrix reading for the two random-walk matrices and
		// tab-separated text for GO.
		geneSimilarities.add( new GeneSimilarity("GO", "/nfs/labuser/hpo/geneSimilarity/geneMatrix.out", "/nfs/labuser/hpo/geneSimilarity/index2gene.out", false ) );
		geneSimilarities.add( new GeneSimilarity("RWlargeNet", "/nfs/labuser/hpo/walkMatrix/walkMatrix_1.binary", "/nfs/labuser/hpo/walkMatrix/index2gene_1.out", true ) );
		geneSimilarities.add( new GeneSimilarity("RWsmallNet", "/nfs/labuser/hpo/walkMatrix/walkMatrix_4.binary", "/nfs/labuser/hpo/walkMatrix/index2gene_4.out", true ) );
		
		return geneSimilarities;
	}

	private static ArrayList<TermSimilarity> loadTermSimilarities() throws IOException {
		ArrayList<TermSimilarity> termSims = new ArrayList<TermSimilarity>();
		
		termSims.add( new TermSimilarity("IC", "/nfs/labuser/hpo/termSimilarity/termSimilarityIC.out", "/nfs/labuser/hpo/termSimilarity/index2gene_termSimilarityIC.out"));
		// The name "CO" is what triggers the log transform in writeCorrelationValues.
		termSims.add( new TermSimilarity("CO", "/nfs/labuser/hpo/termSimilarity/termSimilarityCoocurrence.out", "/nfs/labuser/hpo/termSimilarity/index2gene_termSimilarityCoocurrence.out"));
		
		return termSims;
	}

}
