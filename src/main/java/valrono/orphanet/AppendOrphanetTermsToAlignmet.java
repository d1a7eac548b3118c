/*
 * Builds an extended Orphanet-to-HPO alignment table and prints HPO candidates for the Orphanet
 * terms it lacks. main fills two static fields first: readAlignment collects the ids already in
 * the alignment CSV, and readOrphanetTerms maps each class id in the OWL file to its English
 * label. writeFile copies the alignment and appends rows for every unaligned id, so it must run
 * after both readers. Finally the HPO is parsed through HPOutils and map2hpo scores each unaligned
 * label against the organ-abnormality terms, printing the best matches.
 */
package valrono.orphanet;

import hpo.HPOutils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import ontologizer.go.Term;

/**
 * extends the alignment between orphan net and HPO with the terms not present in the orphanet OWL terms not present in the
 * original terms
 * 
 */
public class AppendOrphanetTermsToAlignmet {

	
	/**
	 * Orphanet ids found in the alignment file; filled by readAlignment, read by writeFile and by
	 * the loop in main.
	 */
	private static HashSet<String> alreadyAligned;
	/**
	 * Orphanet class id to English preferred label, filled by readOrphanetTerms.
	 */
	private static HashMap<String,String> id2name;
	
	public static void main(String[] args) throws IOException {
		
		String alingmentFile = "/Users/exampleuser/Documents/projects/orphanet/firstMapping.csv";
		readAlignment(alingmentFile);

		readOrphanetTerms("/Users/exampleuser/Documents/projects/orphanet/OrphanetClinicalSignEN.DOE.owl");

		writeFile("/Users/exampleuser/Documents/projects/orphanet/orphanetHPOmapping.csv",
				alingmentFile);
		System.out.println("already aligned: "+alreadyAligned.size());
		System.out.println("all terms: "+id2name.size());
		
		//Now we try to map the terms not already in the mapping to HPO terms
		String omimontologyPath = "/Users/exampleuser/Documents/workspace/omimontology_uptodate/";
		String ncbidataPath = "/Users/exampleuser/Data/biodata/NCBI/";
		String oboFile = omimontologyPath + "human-phenotype-ontology.obo";
		String mim2termFile = omimontologyPath+"phenotype_annotation.omim";
		// All three settings are made before parseOntoAndAssociation, and parsing comes before the
		// loop because map2hpo reads HPOutils.organAbnormalitySubgraph.
		HPOutils.setOboFile(oboFile);
		HPOutils.setMim2termFile(mim2termFile);
		HPOutils.setBioDataPath(ncbidataPath);
		HPOutils.parseOntoAndAssociation();
	
		//we now have the HPO and a set of orphanet terms which are not in HPO yet
		for (String orphanetId : id2name.keySet()){
			if (alreadyAligned.contains(orphanetId)){continue;}
			String name = id2name.get(orphanetId);

			// The return value is ignored; the candidate list is only printed.
			map2hpo(name);
		}
		
	}

	/**
	 * Normalises the label to upper case without slashes or filler words, builds one text per HPO
	 * term from its normalised name and synonyms, scores it with matchIt and prints at most ten
	 * highest-scoring terms. Returns null when no term scores above zero, otherwise an empty
	 * string.
	 */
	private static String map2hpo(String nameP) {
		System.out.println("_____________");
		System.out.println(nameP);
		nameP =nameP.toUpperCase();
		//clean the terms
		nameP = nameP.replaceAll("/", " ");
		
		nameP = removeCommonStuff(nameP);
		
		
		final HashMap<Term,Double> t2s = new HashMap<Term,Double>();
		for (Term t : HPOutils.organAbnormalitySubgraph){

			String namesOfHpoTerm = t.getName().toUpperCase()+" ";
			namesOfHpoTerm = removeCommonStuff(namesOfHpoTerm);
			if (t.getSynonyms()!=null){
				for (String s : t.getSynonyms()){
					String sn = s.toUpperCase();
					sn = removeCommonStuff(sn);
					namesOfHpoTerm += sn + " ";
				}
			}

			double matchCount = matchIt(nameP,namesOfHpoTerm);
			// Terms with no overlap are left out, so an empty map means no candidate at all.
			if (matchCount>0){
				t2s.put(t,matchCount);
			}
			
		}
		if (t2s.size()<1){return null;}
		//now we have a list of scored term
		ArrayList<Term> terms = new ArrayList<Term>(t2s.keySet());
		// Sorts by score descending; equal scores compare as 0 and keep their relative order,
		// which starts from HashMap key order.
		Collections.sort(terms,new Comparator<Term>() {
			@Override
			public int compare(Term t1, Term t2) {
				double s1 = t2s.get(t1);
				double s2= t2s.get(t2);
				if (s1>s2){return -1;}
				else if (s2>s1){return 1;}
				else{return 0;}
			}
		});
		int maxI = 10;
		if (terms.size()<maxI){
			maxI = terms.size();
		}
		ArrayList<Term> top10 = new ArrayList<Term>(terms.subList(0, maxI));
		System.out.println("TOP "+maxI+" : ");
		for (Term t : top10){
			String syn = "";
			if (t.getSynonyms()!=null){syn="  --- "+Arrays.toString(t.getSynonyms());}
			System.out.println("  "+t.getIDAsString()+"\t"+t.getName() + syn);
		}
		return "";
	}

	/**
	 * ABNORMALITIES and ABNORMALITY must be removed before ABNORMAL, otherwise "ABNORMALITIES"
	 * would leave "ITIES". Patterns without spaces also cut matching letters out of longer words,
	 * while the spaced ones only match between two spaces, not at the start or end of the string.
	 */
	private static String removeCommonStuff(String nameP) {
		nameP= nameP.replaceAll("ANOMALIES","");
		nameP= nameP.replaceAll("ANOMALILY","");
		
		
		nameP= nameP.replaceAll("ABNORMALITIES","");
		nameP= nameP.replaceAll("ABNORMALITY","");
		nameP= nameP.replaceAll("ABNORMAL","");
		nameP = nameP.replaceAll(" OF THE ", " ");
		nameP = nameP.replaceAll(" OF ", " ");
		nameP = nameP.replaceAll(" THE ", " ");
		nameP = nameP.replaceAll(" AND ", " ");
		nameP = nameP.replaceAll(" OR ", " ");
		nameP = nameP.replaceAll(" TO "," ");
		nameP= nameP.replaceAll(":","");
		nameP= nameP.replaceAll("\\(","");
		nameP= nameP.replaceAll("\\)","");
		return nameP;
	}

	/**
	 * Score is the total length of tokens of each string found anywhere inside the other
	 * (substring, not whole-word), counted both ways, divided by the combined token count.
	 * Example: "SHORT STATURE" against "SHORT STATURE " finds tokens of 5 and 7 letters both ways,
	 * c = 24, over 2 + 2 tokens, giving 6.0.
	 */
	private static double matchIt(String nameP, String namesOfHpoTerm) {
		//we simply count the overlaps
		int c = 0;
		String[] splitNameP = nameP.split("\\s+");
		String[] splitHpo= namesOfHpoTerm.split("\\s+");
		

		
		for (String s : splitNameP){
			if (namesOfHpoTerm.contains(s)){
				c+=s.length();
			}
		}

		for (String s: splitHpo){
			if (nameP.contains(s)){
				c+=s.length();
			}
		}
		
		// A leading space yields an empty first token that adds 0 to c but still counts in the
		// divisor.
		return ((double)c)/((double)splitHpo.length+(double)splitNameP.length);
	}

	/**
	 * The alignment lines are copied first, with both namespace prefixes removed, so they stay
	 * ahead of the appended rows.
	 */
	private static void writeFile(String outputFile, String alignmentFile) throws IOException {
		BufferedWriter out = new BufferedWriter(new FileWriter(outputFile));
		
		BufferedReader in = new BufferedReader(new FileReader(alignmentFile));
		
		String line  = null;
		while ((line =in.readLine())!=null){
			//get rid of the ontology prefixes
			line = line.replaceAll("http://www.orphanet.org/rdfns#","");
			line = line.replaceAll("http://purl.org/obo/owl/HP#","");
			
			out.write(line+"\n");
		}
		
		
		for (String id : id2name.keySet()){
			if (!alreadyAligned.contains(id)){
				// Each unaligned id gets a blank line, a row starting with the id, and a row with
				// the id in the second and its label in the fifth field; both rows have eleven
				// semicolon-separated fields.
				out.write("\n" +id+";;;;;;;;;;"+"\n");
				out.write(";"+id+";;;"+id2name.get(id)+";;;;;;"+"\n");

			}
		}
		
		in.close();
		out.close();
	}

	/**
	 * A line-based scan: each class line sets the current id and a following English prefLabel
	 * line is stored under it, so a later label for the same id replaces the earlier one.
	 */
	private static void readOrphanetTerms(String orphanetOWLfile) throws IOException { 
		BufferedReader in = new BufferedReader(new FileReader(orphanetOWLfile));
		
		String line  = null;
		id2name = new HashMap<String,String>();
		String actualId = "";
		while ((line =in.readLine())!=null){
			line = line.trim();
			if (line.startsWith("<owl:Class rdf:about=")){
				// The greedy .+# drops everything up to the last '#'; the closing quote and
				// bracket are removed next.
				line = line.replaceAll(".+#","");
				line = line.replaceAll("\">","");
				actualId = line;
			}else if (line.startsWith("<DOE:prefLabel xml:lang=")){
				line = line.replaceAll("<DOE:prefLabel xml:lang=\"en\">","");
				line = line.replaceAll("</DOE:prefLabel>","");
				System.out.println(line);
				id2name.put(actualId, line);
			}
			
		}
		in.close();
	}

	private static void readAlignment(String alignmentFile) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(alignmentFile));

		alreadyAligned = new HashSet<String>();
		
		String line  = null;
		while ((line =in.readLine())!=null){
			if (line.startsWith("http")){
				line = line.replaceAll(".+#","");
				line= line.replaceAll(";", "");
				alreadyAligned.add(line);
				System.out.println("added "+line);
			}

			
		}
		
		in.close();
	}

}
