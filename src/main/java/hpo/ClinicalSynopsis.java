/*
 * Parses clinical synopsis text into a map from upper-cased category names, joined as
 * CATEGORY_SUBCATEGORY while a subcategory is active, to their feature lines. A line ending in a
 * colon opens a category and clears the subcategory, a line ending in "];" sets the subcategory,
 * and any other non-blank line is a feature with its trailing semicolon removed.
 */
package hpo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClinicalSynopsis {


	private HashMap<String, ArrayList<String>> category2feature = new HashMap<String, ArrayList<String>>();
	public static int countCategoryFix = 0;

	public ClinicalSynopsis(String csSectionFromOmimTxt){
		// Catches a category and a feature on one line, e.g. "EYES:  MYOPIA;". Breaking at every
		// ": " moves the feature to its own line, and the static counter counts how many synopses
		// needed this.
		Matcher invalidFormatMatcher = invalidCategoryPattern.matcher(csSectionFromOmimTxt);
		if(invalidFormatMatcher.find()){
			csSectionFromOmimTxt = csSectionFromOmimTxt.replaceAll(": ", ":\n");
			countCategoryFix++;
		}

		String[] csLineByLine = csSectionFromOmimTxt.split("\n");
		String currentCategory = null;
		String currentSubcategory = null;

		for(String csLine : csLineByLine){
			csLine = csLine.toUpperCase().trim();
			if(csLine.equals("")) continue;

			if(csLine.endsWith(":")){
				// we have a new category
				csLine = csLine.replaceAll(":$", "");
				currentCategory = csLine;
				currentSubcategory = null;
			}
			else if(csLine.endsWith("];")){
				// Strips every bracket and semicolon, so "[CORNEA];" under EYES yields the key
				// EYES_CORNEA.
				csLine = csLine.replaceAll("[\\[\\];]", "");
				currentSubcategory = csLine;
			}

			else{
				if(currentCategory == null) throw new RuntimeException("THIS SHOULD NOT HAPPEN!! INPUT WAS:\n"+csSectionFromOmimTxt);
				String cat = currentCategory;
				if(currentSubcategory != null){
					cat = cat+"_"+currentSubcategory;
				}

				csLine = csLine.replaceAll(";$", "");

				ArrayList<String> featuresForCat;
				if(category2feature.containsKey(cat)){
					featuresForCat = category2feature.get(cat);
				}
				else{
					featuresForCat = new ArrayList<String>();
				}
				featuresForCat.add(csLine);
				category2feature.put(cat, featuresForCat);
			}



		}

	}

	private static final Pattern invalidCategoryPattern = Pattern.compile("\\S+:[ \t]{2,}\\S+");

	/**
	 * Returns the live map, so changes made by callers alter this object.
	 */
	public HashMap<String, ArrayList<String>> getCategory2feature() {
		return category2feature;
	}
}
