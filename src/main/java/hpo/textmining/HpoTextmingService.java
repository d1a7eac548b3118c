package hpo.textmining;

import hpo.HPOutils;

import java.io.IOException;
import java.util.HashMap;

import ontologizer.go.OBOParser;
import ontologizer.go.OBOParserException;
import ontologizer.go.Ontology;
import ontologizer.go.Term;
import ontologizer.go.TermContainer;

public class HpoTextmingService {

	private HashMap<String,Term> keyword2term;

	private Ontology hpoOrganAbnormality;

	private int surroundingCharsOfMatch = 20;
		
	public HpoTextmingService(String hpFile) {
		try {
			OBOParser oboParser = new OBOParser(hpFile);
			System.out.println(oboParser.doParse());

			TermContainer termContainer = new TermContainer(oboParser.getTermMap(), oboParser.getFormatVersion(), oboParser.getDate());

			this.hpoOrganAbnormality = new Ontology(termContainer);
			this.hpoOrganAbnormality.setRelevantSubontology(termContainer.get(HPOutils.organAbnormalityRootId).getName());
			this.hpoOrganAbnormality = this.hpoOrganAbnormality.getOntlogyOfRelevantTerms();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (OBOParserException e) {
			throw new RuntimeException(e);
		}
		
		this.keyword2term = prepareHpForTextmining();
		
	}
	
	public HpoTextmingService() {
		this.hpoOrganAbnormality = HPOutils.organAbnormalitySubgraph;
		this.keyword2term = prepareHpForTextmining();
	}
	
	/**
	 * This mines HPO terms in a given text and returns them in a data structure that also contains the surrounding text for each match.
	 * @return All found HPO terms and their locations in text.
	 */
	public HpoTermOccurenceContainer mineHpoTermsFromText(String text) {
		
		HpoTermOccurenceContainer occurrences = new HpoTermOccurenceContainer(text);
		for (String keyword : this.keyword2term.keySet()) {

			// search for every occurrence of the keyword in the text
			int i = -1;
			while( (i = text.indexOf(keyword, i + 1)) != -1) {
				
				int startOfMatch = i;
				int endOfMatch = i+keyword.length();
				
				int startOfReport = Math.max(startOfMatch-surroundingCharsOfMatch, 0);
				int endOfReport = Math.min(endOfMatch+surroundingCharsOfMatch, text.length());
				
				String report = text.substring(startOfReport, endOfReport);
				
				Term term = this.keyword2term.get(keyword);

				// manually exclude some false positives.
				if (keyword.equals("tic disorder") ||
					(keyword.equals("depression") &&  report.contains("respiratory depression"))||
					(keyword.equals("depression") &&  report.contains("cns depression"))||
					(keyword.equals("fever") &&  report.contains("hay fever"))||
					(keyword.equals("fever") &&  report.contains("fever blisters"))||
					(keyword.equals("genital anomalies") && report.contains("congenital anomalies")) ||
					(keyword.equals("lung disease") && report.contains("madelung disease")) ||
					(keyword.equals("mania") && report.contains("leishmaniasis")) ||
					(keyword.equals("metaphyseal dysplasia") && report.contains("frontometaphyseal dysplasia")) ||
					(keyword.equals("retinopathy") && report.contains("vitreoretinopathy")) ||
					(keyword.equals("cerebellar hypoplasia") && report.contains("pontocerebellar")) ||
					(keyword.equals("syndactyly") && report.contains("polysyndactyly")) ||
					(keyword.equals("camptodactyly") && report.contains("pseudocamptodactyly")) ||
					(keyword.equals("arthropathy") && report.contains("osteoarthropathy")) ||
					(keyword.equals("arteritis") && report.contains("polyarteritis")) ||
					(keyword.equals("histiocytosis") && report.contains("lymphohistiocytosis")) ||
					(keyword.equals("congenital amaurosis") && report.contains("leber congenital amaurosis")) ||
					(keyword.equals("anemia") && report.contains("fanconi anemia")) ||
					(keyword.equals("diaphyseal dysplasia") && report.contains("gnathodiaphyseal dysplasia")) ||
					(keyword.equals("anophthalmos") && report.contains("nanophthalmos"))) {
					// exclude wrong mapping of "tic disorder".
					// exclude "depression" if it was part of the term "respiratory depression"
					// exclude "fever" if it was part of the term "hay fever"
					continue;
				}
				
				// if the term's surrounding contains the keyword "without", then the term is ignored in the matching.
				if (report.contains("without")) {
					continue;
				}
				
				HpoTermOccurrence termOccurrence = new HpoTermOccurrence(keyword, term, report, startOfMatch, endOfMatch);
				occurrences.addTermOccurrence(termOccurrence);
			}
		}
		
		return occurrences;
	}
	
	
	/**
	 * This function prepares the organ abnormality {@link Ontology} and returns a mapping from term names and synonyms to the corresponding {@link Term}.
	 * @return Mapping from term names and synonyms to the corresponding {@link Term}.
	 */
	private HashMap<String,Term> prepareHpForTextmining() {

		HashMap<String,Term> name2term = new HashMap<String,Term>();
		for (Term term : this.hpoOrganAbnormality) {
			String name = term.getName();
			
			// store the mapping for the term name
			addMapping(name, term, name2term);
			
			// store also the mapping for the possible term synonyms, if present
			if (term.getSynonyms()!=null) {
				for (String synonym : term.getSynonyms()) {		
					addMapping(synonym, term, name2term);
				}
			}
		}
		
		return name2term;

	}

	private void addMapping(String termName, Term term, HashMap<String, Term> name2term) {
		termName = termName.toLowerCase();
		if (termName.length()<5	&& !termName.equals("acne")) { // skip very short names, except "acne".
			System.out.println("exclude too short: " +termName);
			return;
		}
		
		// explicitly excluded terms.
		if (termName.equals("milia")) {
			return;
		}
		if (termName.equals("congenital anomalies")) {
			return;
		}
		if (termName.equals("myopathy")) {
			return;
		}
		if (termName.equals("clonus")) {
			return;
		}
		if (termName.equals("edema")) {
			return;
		}
		if (name2term.containsKey(termName)
				&& !term.equals(name2term.get(termName))) {
			// a name or synonym maps to only one term; the first mapping is kept.
			System.out.println("duplicate entry: " +termName +" -> "+term +" vs. "+ name2term.get(termName));
			return;
		}
		name2term.put(termName, term);
	}
	
	/**
	 * set the amount of surrounding chars on each side of a match that are returned by the text mining search. Values of 5 or less are ignored.
	 */
	public void setSurroundingCharsOfMatch(int surroundingCharsOfMatch) {
		if (surroundingCharsOfMatch>5) {
			this.surroundingCharsOfMatch=surroundingCharsOfMatch;
		}
	}
	
	public int getSurroundingCharsOfMatch() {
		return surroundingCharsOfMatch;
	}
}
