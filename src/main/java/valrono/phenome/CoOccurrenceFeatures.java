/*
 * Builds a feature-by-feature co-occurrence count matrix over HPO disease annotations and writes
 * it as a tab-separated file. A first pass over the diseases gives an index to every distinct name
 * among the ancestors of their organ-associated terms, skipping names starting with "ORGAN ABN". A
 * second pass collects, per disease, the names of its terms and their ancestors and adds 1 to the
 * cell of every ordered pair, so the matrix is symmetric and its diagonal counts the diseases
 * carrying each feature.
 */
package valrono.phenome;

import Jama.Matrix;

import hpo.DiseaseEntry;
import hpo.DiseaseId;
import hpo.HPOutils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ontologizer.go.Term;

public class CoOccurrenceFeatures {
	
	
	
	
	public static void main(String[] args) {
		
		HPOutils.setMinimalNumberOfTerms(2);
		HPOutils.setOboFile("/Users/jdoe/Documents/workspace/omimontology_uptodate/human-phenotype-ontology.obo");
		HPOutils.setMim2termFile("/Users/jdoe/Documents/workspace/omimontology_uptodate/phenotype_annotation.omim");
		
		HPOutils.parseOntoAndAssociation();
		HashMap<Integer,String> index2feature = new HashMap<Integer,String>();
		HashMap<String,Integer> feature2index = new HashMap<String,Integer>();
		
		int i = 0;
		// Features are keyed by name, so two terms with the same name share one index; i ends as
		// the number of features.
		for (DiseaseId omimNumber : HPOutils.diseasesWithMinNumTerms){
			DiseaseEntry diseaseEntry = HPOutils.diseaseId2entry.get(omimNumber);
			for (Term term : diseaseEntry.getOrganAssociatedTerms()){
				ArrayList<Term> ancestors = HPOutils.organAbnormalitySubgraphSlim.getAncestors(term);
				for (Term termOnPath : ancestors){
					if (termOnPath.getName().toUpperCase().startsWith("ORGAN ABN")){
						continue;
					}
					String name = termOnPath.getName();
					if (!feature2index.containsKey(name)){
						feature2index.put(name, i);
						index2feature.put(i,name);
						i++;
					}
				}

				
			}
		}

		Matrix matrix = new Matrix(i,i);
			for (DiseaseId omimNumber : HPOutils.diseasesWithMinNumTerms){
				DiseaseEntry diseaseEntry = HPOutils.diseaseId2entry.get(omimNumber);
				// A set, so a disease adds at most 1 to any cell even when several of its terms
				// share an ancestor.
				HashSet<String> allTermsAndAncestors = new HashSet<String>();
				for (Term term : diseaseEntry.getOrganAssociatedTerms()){
					ArrayList<Term> termsInPath = HPOutils.organAbnormalitySubgraphSlim.getAncestors(term);
					termsInPath.remove(term);
					for (Term t : termsInPath){
						if (t.getName().toUpperCase().startsWith("ORGAN ABN")){
							continue;
						}
						allTermsAndAncestors.add(t.getName());
					}
					// The term itself is added separately; if its name was not indexed in the
					// first pass, the check below throws.
					if (!term.getName().toUpperCase().startsWith("ORGAN ABN")){
						allTermsAndAncestors.add(term.getName());
					}
				}
				
				for (String term1 : allTermsAndAncestors){
					if (!feature2index.containsKey(term1)){throw new RuntimeException("not found: "+term1);}
					int index1= feature2index.get(term1);
					
					// Includes term1 itself and both orders, e.g. a disease with features A and B
					// adds 1 to AA, AB, BA and BB.
					for (String term2 : allTermsAndAncestors){
							if (!feature2index.containsKey(term2)){throw new RuntimeException("not found: "+term2);}
							int index2= feature2index.get(term2);
							double oldValue= matrix.get(index1, index2);
							double newValue = oldValue+1;
							matrix.set(index1, index2, newValue);
					}
				}
					
			}
			
			try {
				BufferedWriter out = new BufferedWriter(new FileWriter("/home/exampleuser/tmp/test.matrix"));
				// The first line is the header of feature names in index order, then one row of
				// counts per feature; both loops use the row count because the matrix is square.
				for (i=0;i<matrix.getRowDimension();i++){
					if (i==0){
						out.write(index2feature.get(i)+"");
					}else{
						out.write("\t"+index2feature.get(i));
					}
				}
				out.write("\n");
				for (i=0;i<matrix.getRowDimension();i++){
					for (int j=0;j<matrix.getRowDimension();j++){
						if (j==0){
							out.write(matrix.get(i, j)+"");
						}else{
							out.write("\t"+matrix.get(i,j));
						}
					}
					out.write("\n");
				}
				out.close();
				
				
			} catch (IOException e) {
				e.printStackTrace();
			}
	
	
	
	
	
	}

}
