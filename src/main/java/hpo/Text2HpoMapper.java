package hpo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ontologizer.go.Ontology;
import ontologizer.go.Term;

public class Text2HpoMapper {
	static private final Pattern trailingBracketPattern = Pattern.compile("(.+)\\s*\\((.+)\\)*");
	static private final Pattern commaPattern = Pattern.compile("^(.+)\\s*,\\s*(.+)$");

	public static final HashMap<String,Integer> freqUnmatched2count = new HashMap<>(); // counts the additional information strings that could not be matched to a frequency, onset, sex or modifier
	public static final HashMap<String,Integer> csLineUnmapped2count = new HashMap<>(); // counts all CS lines that could not be mapped
	public static final HashMap<String,Integer> normalTerms2count = new HashMap<>();
	/**
	 * Map the HPO terms to the logical entries.
	 * 
	 * if it returns NULL, then this mean we could not do anything because there is no CS
	 */
	public static HashMap<String,TermMapping> mapClinicalSynopsis(OmimEntry e, Ontology hpo) {
		if (!e.isEntryWithClinSynopsis()) {
			return null;
		}
		HashMap<String,TermMapping> cs2term = new HashMap<>();
		for (String category : e.getCsSection().getCategory2feature().keySet()) {
			for (String csLine : e.getCsSection().getCategory2feature().get(category)) {
				if (csLine.startsWith("CAUSED BY")) continue;
				if (csLine.startsWith("ALLELIC TO")) continue;
				if (csLine.startsWith("ALLELIC DISORDER TO")) continue;
				if (csLine.startsWith("SEE ALSO")) continue;
				if (csLine.startsWith("A CONTIGUOUS GENE SYNDROME")) continue;
				if (csLine.startsWith("?")) continue;
				if (csLine.endsWith(".")) csLine = csLine.substring(0, csLine.length()-1);
				TermMapping mapped = mapCs(csLine, hpo);
				if (mapped != null) {
					cs2term.put(category + " > " + csLine, mapped);
				} else {
					int cnt = 0;
					if (csLineUnmapped2count.containsKey(csLine)) { cnt = csLineUnmapped2count.get(csLine); }
					cnt++;
					csLineUnmapped2count.put(csLine, cnt);
					if (csLine.startsWith("NORMAL ")) {
						int cntNormal = 0;
						if (normalTerms2count.containsKey(csLine)) {
							cntNormal = normalTerms2count.get(csLine);
						}
						cntNormal++;
						normalTerms2count.put(csLine, cntNormal);
					}
				}
			}
		}
		return cs2term;
	}

	private static TermMapping mapCs(String csLine, Ontology hpo) {
		HashSet<Term> equalTerms = new HashSet<>();
		HashSet<Term> containedTerms = new HashSet<>();
		boolean foundEquality = false;
		String frequency=null,onset=null,sex=null,modifier=null;
		if (csLine.equals("NORMAL SWEATING")) {// NORMAL SWEATING----must be mapped as NOT (HP:0000971)
			equalTerms.add(hpo.getTerm("HP:0000971"));
			modifier = "NOT";
			foundEquality = true;
		}
		if (csLine.equals("NORMAL INTELLECTUAL DEVELOPMENT")) {// NORMAL INTELLECTUAL DEVELOPMENT -- must be mapped to HP:0001263
			equalTerms.add(hpo.getTerm("HP:0001263"));
			modifier = "NOT";
			foundEquality = true;
		}
		if (csLine.equals("NORMAL CHOLESTEROL")) { // should be mapped to HP:0003107
			equalTerms.add(hpo.getTerm("HP:0003107"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL SCARRING")) {// should be mapped to NOT  HP:0100699
			equalTerms.add(hpo.getTerm("HP:0100699"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL INTELLIGENCE")) {// NORMAL INTELLIGENCE--must be mapped to HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL BIRTH LENGTH")) {// NORMAL BIRTH LENGTH --> should be mapped to HP:0003561
			equalTerms.add(hpo.getTerm("HP:0003561"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL FACIES")) {// NORMAL FACIES --> should be mapped to HP:0000271
			equalTerms.add(hpo.getTerm("HP:0000271"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL HEARING")) {// NORMAL HEARING --> should be mapped to HP:0000364
			equalTerms.add(hpo.getTerm("HP:0000364"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL HEIGHT")) {// NORMAL HEIGHT --> should be mapped to HP:0000002
			equalTerms.add(hpo.getTerm("HP:0000002"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL PSYCHOMOTOR DEVELOPMENT")) {// NORMAL PSYCHOMOTOR DEVELOPMENT --> should be mapped to HP:0012759
			equalTerms.add(hpo.getTerm("HP:0012759"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL NUMBERS OF T CELLS")) {// NORMAL NUMBERS OF T CELLS --> should be mapped to HP:0011839
			equalTerms.add(hpo.getTerm("HP:0011839"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL NUMBERS AND FUNCTION OF T CELLS")) {// NORMAL NUMBERS AND FUNCTION OF T CELLS --> should be mapped to Decreased number of T cells HP:0002843
			equalTerms.add(hpo.getTerm("HP:0002843"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL SCLERAE")) {// NORMAL SCLERAE --> should be mapped to Abnormality of the sclerae HP:0000591
			equalTerms.add(hpo.getTerm("HP:0000591"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL PLATELET COUNT")) { // NORMAL PLATELET COUNT --> should be mapped to HP:0011873
			equalTerms.add(hpo.getTerm("HP:0011873"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL SKIN")) {// NORMAL SKIN--> should be mapped to HP:0000951
			equalTerms.add(hpo.getTerm("HP:0000951"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL SERUM CREATINE KINASE")) {// NORMAL SERUM CREATINE KINASE -> should be mapped to HP:0040081
			equalTerms.add(hpo.getTerm("HP:0040081"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL HEAD CIRCUMFERENCE")) {// NORMAL HEAD CIRCUMFERENCE --> should be mapped to HP:0000240
			equalTerms.add(hpo.getTerm("HP:0000240"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL SERUM CALCIUM")) {// NORMAL SERUM CALCIUM --> should be mapped to HP:0040077
			equalTerms.add(hpo.getTerm("HP:0040077"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL INTELLIGENCE")) {// NORMAL INTELLIGENCE --> should be mapped to HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL HAIR")) {// NORMAL HAIR --> should be mapped to HP:0001595
			equalTerms.add(hpo.getTerm("HP:0001595"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL WOUND HEALING")) {// NORMAL WOUND HEALING --> should be mapped to HP:0001058
			equalTerms.add(hpo.getTerm("HP:0001058"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("CHRONIC HEPATITIS")) { // CHRONIC HEPATITIS should be mapped to HP:0012115
			equalTerms.add(hpo.getTerm("HP:0012115"));
			modifier = "CHRONIC";
			foundEquality = true;
		} else if (csLine.equals("MILIA")) { // MILIA hould be mapped to HP:0001056
			equalTerms.add(hpo.getTerm("HP:0001056"));
			foundEquality = true;
		} else if (csLine.equals("NO EVIDENCE OF HEMOPHAGOCYTOSIS")) {// NO EVIDENCE OF HEMOPHAGOCYTOSIS hould be mapped to HP:0012156
			equalTerms.add(hpo.getTerm("HP:0012156"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL TEETH")) { // NORMAL TEETH -> HP:0000164  Abnormal tooth morphology HPO term.
			equalTerms.add(hpo.getTerm("HP:0000164"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("NORMAL NAILS")) { // NORMAL NAILS -> Abnormality of the nail HP:0001597
			equalTerms.add(hpo.getTerm("HP:0001597"));
			modifier = "NOT";
			foundEquality = true;
		} else if (csLine.equals("EPISODIC NEUTROPENIA")) {// EPISODIC NEUTROPENIA hould be mapped to Neutropenia HP:0001875@EPISODIC
			equalTerms.add(hpo.getTerm("HP:0001875"));
			modifier = "EPISODIC";
			foundEquality = true;
		} else if (csLine.equals("PROGRESSIVE OSTEOPENIA")) { // PROGRESSIVE OSTEOPENIA hould be mapped to HP:0000938@PROGRESSIVE
			equalTerms.add(hpo.getTerm("HP:0000938"));
			modifier = "PROGRESSIVE";
			foundEquality = true;
		} else if (csLine.equals("INFANTILE OSTEOPETROSIS")) { // INFANTILE OSTEOPETROSIS -> OSTEOPETROSIS HP:0011002@infantile
			equalTerms.add(hpo.getTerm("HP:0011002"));
			onset = "HP:0003593";
			foundEquality = true;
		} else if (csLine.equals("SEVERE OSTEOPETROSIS")) {// SEVERE OSTEOPETROSIS--> Osteopetrosis HP:0011002@severe
			equalTerms.add(hpo.getTerm("HP:0011002"));
			modifier = "SEVERE";
			foundEquality = true;
		} else if (csLine.equals("POOR FEEDING AND SUCKING IN INFANCY")) {// POOR FEEDING AND SUCKING IN INFANCY--Feeding difficulties in infancy HP:0002033@"Infantile onset"
			equalTerms.add(hpo.getTerm("HP:0002033"));
			onset = "HP:0003593";
			foundEquality = true;
		} else if (csLine.equals("RECURRENT VOMITING")) {// RECURRENT VOMITING--Recurrent: Vomiting HP:0002013@recurrent
			equalTerms.add(hpo.getTerm("HP:0002013"));
			modifier = "RECURRENT";
			foundEquality = true;
		} else if (csLine.equals("INFANTILE CARDIOMYOPATHY")) {// INFANTILE CARDIOMYOPATHY--Cardiomyopathy HP:0001638@Infantile
			equalTerms.add(hpo.getTerm("HP:0001638"));
			onset = "HP:0003593";
			foundEquality = true;
		} else if (csLine.equals("MILD SPONDYLOEPIPHYSEAL DYSPLASIA")) {// MILD SPONDYLOEPIPHYSEAL DYSPLASIA --Abnormality of spondyloepiphyseal shape HP:0002655@Mild
			equalTerms.add(hpo.getTerm("HP:0002655"));
			modifier = "MILD";
			foundEquality = true;
		} else if (csLine.equals("MICROCEPHALY (-12 TO -14.5 SD)")) {// MICROCEPHALY (-12 TO -14.5 SD)-- Microcephaly HP:0000252@Severe
			equalTerms.add(hpo.getTerm("HP:0000252"));
			modifier = "SEVERE";
			foundEquality = true;
		} else if (csLine.equals("MICROCEPHALY, PROFOUND (AT LEAST 10 SD BELOW MEAN)")) {// MICROCEPHALY, PROFOUND (AT LEAST 10 SD BELOW MEAN) --Microcephaly HP:0000252@Severe
			equalTerms.add(hpo.getTerm("HP:0000252"));
			modifier = "SEVERE";
			foundEquality = true;
		} else if (csLine.equals("MICROCEPHALY, SEVERE (-9 S.D.)")) {// MICROCEPHALY, SEVERE (-9 S.D.)--Microcephaly HP:0000252@Severe
			equalTerms.add(hpo.getTerm("HP:0000252"));
			modifier = "SEVERE";
			foundEquality = true;
		} else if (csLine.equals("MICROCEPHALY (RARE)")) {// MICROCEPHALY (RARE) -->Microcephaly HP:0000252@Rare
			equalTerms.add(hpo.getTerm("HP:0000252"));
			frequency = "rare";
			foundEquality = true;
		} else if (csLine.equals("MICROCEPHALY (IN SOME PATIENTS)")) {// MICROCEPHALY (IN SOME PATIENTS) -- Microcephaly HP:0000252@Rare
			equalTerms.add(hpo.getTerm("HP:0000252"));
			frequency = "rare";
			foundEquality = true;
		} else if (csLine.startsWith("MICROCEPHALY (") || csLine.startsWith("MICROCEPHALY, ")) {// MICROCEPHALY (-13 S.D.) --> Microcephaly HP:0000252
			equalTerms.add(hpo.getTerm("HP:0000252"));
			foundEquality = true;
		} else if (csLine.startsWith("DEPRESSED NASAL BRIDGE (IN CHILDHOOD)")) {// DEPRESSED NASAL BRIDGE (IN CHILDHOOD) --- Depressed nasal bridge HP:0005280@Infantile
			equalTerms.add(hpo.getTerm("HP:0005280"));
			onset = "HP:0003593";
			foundEquality = true;
		} else if (csLine.startsWith("CHOANAL ATRESIA OR STENOSIS")) {// CHOANAL ATRESIA OR STENOSIS --> should be mapped to Choanal atresia HP:0000452
			equalTerms.add(hpo.getTerm("HP:0000452"));
			foundEquality = true;
		} else if (csLine.startsWith("CHOANAL STENOSIS OR ATRESIA")) {// CHOANAL STENOSIS OR ATRESIA should be mapped to Choanal atresia HP:0000452
			equalTerms.add(hpo.getTerm("HP:0000452"));
			foundEquality = true;
		} else if (csLine.equals("MENTAL RETARDATION (3 PATIENTS)")) {// MENTAL RETARDATION (3 PATIENTS)-->Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("MENTAL RETARDATION (CVS+)")) {// "MENTAL RETARDATION (CVS+)" --->Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("MENTAL RETARDATION (IF UNTREATED)")) {// MENTAL RETARDATION (IF UNTREATED)-->Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("MENTAL RETARDATION (IN 2 SISTERS)")) {// "MENTAL RETARDATION (IN 2 SISTERS)" --> Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("MENTAL RETARDATION, MILD TO MODERATE")) {// "MENTAL RETARDATION, MILD TO MODERATE"-->Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("VARIABLE MENTAL RETARDATION")) {// "VARIABLE MENTAL RETARDATION"-->Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("MENTAL RETARDATION, MODERATE TO PROFOUND")) {// "MENTAL RETARDATION, MODERATE TO PROFOUND"-->Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("MENTAL RETARDATION, MODERATE TO SEVERE")) {// "MENTAL RETARDATION, MODERATE TO SEVERE"-->Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("MENTAL RETARDATION, MODERATE TO SEVERE (IQ 40 TO 60)")) {// "MENTAL RETARDATION, MODERATE TO SEVERE (IQ 40 TO 60)"--> Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("MENTAL RETARDATION, MODERATE TO SEVERE (TYPE II, INFANTILE AND JUVENILE)")) {// "MENTAL RETARDATION, MODERATE TO SEVERE (TYPE II, INFANTILE AND JUVENILE)"-->Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("MILD TO MODERATE MENTAL RETARDATION")) {// "MILD TO MODERATE MENTAL RETARDATION"--> Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("MILD-TO-SEVERE MENTAL RETARDATION")) {// "MILD-TO-SEVERE MENTAL RETARDATION"-->Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("MODERATE-SEVERE MENTAL RETARDATION")) {// "MODERATE-SEVERE MENTAL RETARDATION" --> Intellectual disability HP:0001249
			equalTerms.add(hpo.getTerm("HP:0001249"));
			foundEquality = true;
		} else if (csLine.equals("SEVERE MENTAL RETARDATION (IQ 40)")) {// "SEVERE MENTAL RETARDATION (IQ 40)"-->Severe Intellectual disability HP:0010864
			equalTerms.add(hpo.getTerm("HP:0010864"));
			foundEquality = true;
		} else if (csLine.equals("MENTAL RETARDATION, SEVERE (IF UNTREATED)")) {// "MENTAL RETARDATION, SEVERE (IF UNTREATED)"-->Severe Intellectual disability HP:0010864
			equalTerms.add(hpo.getTerm("HP:0010864"));
			foundEquality = true;
		} else if (csLine.equals("MENTAL RETARDATION, SEVERE TO PROFOUND")) {// "MENTAL RETARDATION, SEVERE TO PROFOUND"-->Severe Intellectual disability HP:0010864
			equalTerms.add(hpo.getTerm("HP:0010864"));
			foundEquality = true;
		}  else if (csLine.equals("MENTAL RETARDATION, SEVERE IN SOME PATIENTS")) {// "MENTAL RETARDATION, SEVERE IN SOME PATIENTS"-->Severe Intellectual disability HP:0010864@Rare
			equalTerms.add(hpo.getTerm("HP:0010864"));
			frequency = "rare";
			foundEquality = true;
		} else if (csLine.equals("SEVERE MENTAL RETARDATION (CONGENITAL FORM)")) {// "SEVERE MENTAL RETARDATION (CONGENITAL FORM)"->Severe Intellectual disability HP:0010864@ONSET:"Congenital Onset"
			equalTerms.add(hpo.getTerm("HP:0010864"));
			onset = "HP:0003577";
			foundEquality = true;
		}
		if (!foundEquality && equalTerms.size() == 0) {

			for (Term t : hpo) {
				if (t.isObsolete()) continue;
				String id = HPOutils.getId(t);
				// Skip the following offending terms
				if (id.equals(HPOutils.inheritanceRootId)) continue;
				if (id.equals(HPOutils.organAbnormalityRootId)) continue;
				if (id.equals(HPOutils.modifierRootId)) continue;
				if (id.equals("HP:0003674")) continue;
				if (id.equals("HP:0011009")) continue;
				if (id.equals("HP:0003745")) continue;
				if (id.equals("HP:0011420")) continue;
				if (id.equals("HP:0011010")) continue;
				if (id.equals("HP:0001056")) continue;
				if (id.equals("HP:0000716")) continue;
				if (id.equals("HP:0011856")) continue;
				if (id.equals("HP:0000001")) continue;

				String name = HPOutils.term2nameUC.get(t);
				if (name.equals(csLine)) {
					equalTerms.add(t);
					foundEquality = true;
					break;
				} else if (name.equals("AB" + csLine)) {
					System.out.println(" * I suggest " + csLine + " to be matched negatively with " + t);
					equalTerms.add(t);
					modifier = "NOT";
					foundEquality = true;
					break;
				} else if (csLine.contains(name)) {
					PatternHelper helper = tryFrequencyOnsetModifierMatch(csLine,name);
					if (helper != null) {
						if (name.equals(helper.phenotypeName)) {
							equalTerms.add(t);
							foundEquality = true;
							frequency = helper.freq;
							onset = helper.onset;
							sex = helper.sex;
							modifier = helper.modifier;
							break;
						}
					} else {
						// not an equality but it is possible to use this at least as a "contains".
						containedTerms.add(t);
					}
				} 
				if (HPOutils.term2synonymsUC.containsKey(t)) {
					for (String syn : HPOutils.term2synonymsUC.get(t)) {
						if (syn.equals(csLine)) {
							equalTerms.add(t);
							foundEquality = true;
							break;
						} else if (syn.equals("AB" + csLine)) {
							System.out.println(" ** I suggest " + csLine + " to be matched negatively with " + t);
							equalTerms.add(t);
							modifier = "NOT";
							foundEquality = true;
							break;
						} else if (csLine.contains(syn) && syn.length() > 4) {
							PatternHelper helper = tryFrequencyOnsetModifierMatch(csLine,syn);
							if (helper != null) {
								if (syn.equals(helper.phenotypeName)) {
									equalTerms.add(t);
									foundEquality = true;
									frequency = helper.freq;
									onset = helper.onset;
									sex = helper.sex;
									modifier = helper.modifier;
									break;
								}
							} else {
								// not an equality but it is possible to use this at least as a "contains".
								containedTerms.add(t);
							}
						}
					}
				}
				if (foundEquality) break;
			}
		}

		if (equalTerms.size() > 0) {
			for (Term t : equalTerms) {
				TermMapping map = new TermMapping(t,true); // Here true means it
				// is an exact match
				map.setFrequency(frequency);
				map.setOnset(onset);
				map.setSex(sex);
				map.setModifierString(modifier);
				return map;
			}
		}
		if (containedTerms.size() > 0) {
			for (Term t : containedTerms) {
				TermMapping map = new TermMapping(t,false); // Here false means it
				// is not an exact match
				return map;
			}
		}

		return null;
	}

	/**
	 * If the phenotype contains a parenthetical comment like "(rare)", or "rare", or "frequent"
	 * then this is more specific than any of the "contains" matches that we have already found. This method tries to
	 * parse such strings.
	 * @param phenotypeName label of HPO term
	 * @param targetString  string from the CS that we wish to map.
	 */
	private static PatternHelper tryFrequencyOnsetModifierMatch(String targetString, String phenotypeName) {
		Matcher matcherBrackets = trailingBracketPattern.matcher(targetString);
		Matcher matcherComma = commaPattern.matcher(targetString);
		String hpoTermName=null;
		String extraInfo = null;
		if (matcherBrackets.find()) {
			hpoTermName = matcherBrackets.group(1).trim();
			extraInfo = matcherBrackets.group(2).trim();
		} else  if (matcherComma.find()) {
			hpoTermName = matcherComma.group(1).trim();
			extraInfo = matcherComma.group(2).trim();
		} else {
			String negation = null;
			if (targetString.equals("NO " + phenotypeName) ||
					targetString.equals("PATIENTS DO NOT HAVE " + phenotypeName) ||
					targetString.equals("PATIENTS DO NOT EXHIBIT " + phenotypeName)) {
				negation = "NOT";
				PatternHelper help = new PatternHelper();
				help.modifier=negation;
				help.phenotypeName=phenotypeName;
				return help;
			}
			return null;
		}
		if (hpoTermName==null || extraInfo == null) {
			return null;
		}

		// if we get here, we found something that could be be an HPO match plus extra information
		String frequency=null,onset=null,sex=null,modifier=null;
		PatternHelper help = new PatternHelper();
		extraInfo = extraInfo.replaceAll("\\)","");
		extraInfo = extraInfo.trim();
		if (extraInfo.equalsIgnoreCase("in some patients") ||
			extraInfo.equalsIgnoreCase("in some")  ||
			extraInfo.equalsIgnoreCase("some") ||
			extraInfo.equalsIgnoreCase("some patients") ||
			extraInfo.equalsIgnoreCase("some cases")  ||
			extraInfo.equalsIgnoreCase("in some cases") ) {
			frequency = "rare";
		} else if (extraInfo.equalsIgnoreCase("IN 1 REPORTED CASE")
			 ||extraInfo.equalsIgnoreCase("REPORTED IN 1 FAMILY") 
			|| extraInfo.equalsIgnoreCase("1 FAMILY")  
			|| extraInfo.equalsIgnoreCase("IN 1 FAMILY") 
			 ) { 
			frequency = "rare";
		} else if (extraInfo.equalsIgnoreCase("LESS COMMON") || extraInfo.equalsIgnoreCase("UNCOMMON")) {
			frequency = "rare";
		} else if (extraInfo.equalsIgnoreCase("1 patient") || extraInfo.equalsIgnoreCase("2 patients")) { 
			frequency = "rare";
		} else if (extraInfo.equalsIgnoreCase("reported 1 patient") || extraInfo.equalsIgnoreCase("reported 2 patients")) { 
			frequency = "rare";
		} else if (extraInfo.equalsIgnoreCase("in 1 patient") || extraInfo.equalsIgnoreCase("in 2 patients")||extraInfo.equalsIgnoreCase("IN ONE PATIENT")) { 
			frequency = "rare";
		} else if (extraInfo.equalsIgnoreCase("REPORTED IN 1 PATIENT") || extraInfo.equalsIgnoreCase("REPORTED IN 2 PATIENTS") || extraInfo.equalsIgnoreCase("IN ONE FAMILY")) { 
			frequency = "rare";
		} else if (extraInfo.equalsIgnoreCase("RARE") ) { 
			frequency = "rare";
		} else if (extraInfo.equalsIgnoreCase("IN A SUBSET OF PATIENTS")
				|| extraInfo.equalsIgnoreCase("IN 1/4 PATIENTS")
				|| extraInfo.equalsIgnoreCase("1/4 PATIENTS")) {

			frequency = "occasional";
		} else if (extraInfo.equalsIgnoreCase("IN MOST CASES") || extraInfo.equalsIgnoreCase("IN MOST") || extraInfo.equalsIgnoreCase("IN MOST PATIENTS")) {
			frequency = "hallmark";
		} else if (extraInfo.equalsIgnoreCase("COMMON") || extraInfo.equalsIgnoreCase("IN 2 OF 3 PATIENTS")) {
			frequency = "common";
		} else if (extraInfo.equalsIgnoreCase("IN ABOUT HALF OF PATIENTS") || extraInfo.equalsIgnoreCase("2/4 PATIENTS")){
			frequency = "typical";
		} else if (extraInfo.equalsIgnoreCase("IN 1 OF 3 PATIENTS") ||
				extraInfo.equalsIgnoreCase("IN 2 OF 7 PATIENTS") ||
				extraInfo.equalsIgnoreCase("IN 1 OF 4 PATIENTS") ||
				extraInfo.equalsIgnoreCase("IN 2 OF 6 PATIENTS")) {
			frequency = "frequent";
		} else if (extraInfo.equalsIgnoreCase("CLASSIC FEATURE")) {
			frequency = "obligate";
		} else if (extraInfo.equalsIgnoreCase("VARIABLE")) {
			frequency = "variable";
		} else if (extraInfo.contains("%")) {
			Pattern pat = Pattern.compile("([\\d-]+)%");
			Matcher mat = pat.matcher(extraInfo);
			if (mat.find()) {
				frequency=mat.group(1) + " %";
			}
		} 
		else if (extraInfo.equals("INFANCY") || extraInfo.equals("INFANTILE ONSET")) {
			onset = "HP:0003593";
		} else if (extraInfo.equals("CHILDHOOD")) {
			onset = "HP:0011463";
		} else if (extraInfo.equals("LATER ONSET") || extraInfo.equals("LATER") || extraInfo.equals("OCCURS LATER") || extraInfo.equals("LATE-ONSET")) {
			onset = "HP:0003584";
		}else if (extraInfo.equals("CONGENITAL")) {
			onset = "HP:0003577";
		}else if (extraInfo.equals("NEONATAL")) {
			onset = "HP:0003623";
		} else if (extraInfo.equals("FEMALE") || extraInfo.equals("FEMALES") ||extraInfo.equals("IN FEMALES")) {
			sex = "female";
		} else if (extraInfo.equals("MALE") || extraInfo.equals("MALES") || extraInfo.equals("IN MALES")) {
			sex = "male";
		} else if (extraInfo.equals("IN SOME MALE PATIENTS")) {
			sex = "male"; frequency="rare";
		} else if (extraInfo.equals("MILD") || extraInfo.equals("MILD FORM")){
			modifier = "MILD";
		} else if (extraInfo.equals("MODERATE") || extraInfo.equals("MODERATE FORM")){
			modifier = "MODERATE";
		} else if (extraInfo.equals("CHRONIC") || extraInfo.equals("CHRONIC FORM")) {
			modifier = "CHRONIC";
		} else if (extraInfo.equals("SEVERE") || extraInfo.equals("SEVERE FORM")) {
			modifier = "SEVERE";
		} else if (extraInfo.equals("PROGRESSIVE") || extraInfo.equals("PROGRESSIVE FORM")) {
			modifier = "PROGRESSIVE";
		} else if (extraInfo.equals("NONPROGRESSIVE") || extraInfo.equals("NONPROGRESSIVE FORM")) {
			modifier = "NONPROGRESSIVE";
		} else if (extraInfo.equals("EPISODIC")) {
			modifier = "EPISODIC";
		} else if (extraInfo.equals("RECURRENT")) {
			modifier = "RECURRENT";
		} else if (extraInfo.equals("PROFOUND")) {
			modifier = "PROFOUND";
		} else if (extraInfo.equals("BILATERAL")) {
			modifier = "BILATERAL";
		} else if (extraInfo.equals("DISTAL")) {
			modifier = "DISTAL";
		} else if (extraInfo.equals("GENERALIZED")) {
			modifier = "GENERALIZED";
		} else if (extraInfo.equals("PROXIMAL")) {
			modifier = "PROXIMAL";
		} else if (extraInfo.equals("REFRACTORY")) {
			modifier = "REFRACTORY";
		} else {
			int cnt = 0;
			if (freqUnmatched2count.containsKey(extraInfo)) {
				cnt = freqUnmatched2count.get(extraInfo);
			} 
			cnt++;
			freqUnmatched2count.put(extraInfo,cnt);
			return null;
		}
		help.phenotypeName = hpoTermName;
		help.freq = frequency;
		help.onset = onset;
		help.sex = sex;
		help.modifier = modifier;
		return help;
	}

	private static class PatternHelper {
		public String modifier;
		public String sex;
		public String onset;
		public String freq;
		public String phenotypeName;
	}
	
	public static class TermMapping {
		private String frequencyString;
		private String onsetTermIdString;
		private String modifierString;
		private Term mappedTerm;
		boolean isExactMatch;
		private String sexStr;
		public TermMapping(Term t, boolean isExactMatch) {
			this.mappedTerm = t;
			this.isExactMatch = isExactMatch;
		}
		public void setSex(String sex) { this.sexStr=sex; }
		public void setOnset(String onset) { this.onsetTermIdString = onset; }
		public void setFrequency(String frequency) { this.frequencyString = frequency; }
		public String getOnsetTermIdString() {
			return onsetTermIdString;
		}
		public String getFrequencyString() {
			return frequencyString;
		}
		public Term getMappedTerm() {
			return mappedTerm;
		}
		public boolean isExactMatch() {
			return isExactMatch;
		}
		public String getSexStr() {
			return sexStr;
		}
		
		public String getModifierString() {return modifierString; }
		
		public void setModifierString(String modifier) {
			modifierString = modifier;
		}
		
	}
}
