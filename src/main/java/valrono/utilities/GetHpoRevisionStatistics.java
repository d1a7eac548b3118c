/*
 * For each entry under the revisions directory whose name starts with "hpo-", loads that
 * revision's hp.obo and hp_annotations.tab through the static HPOutils state, derives term and
 * annotation counts, and writes one tab-separated row to summaryStatistics.txt beneath a fixed
 * header. parseHpoStatistics drives the per-revision work: it points HPOutils at the revision's
 * files, parses them, and passes the resulting ontology, disease map and hp_xp.obo path to an
 * HpoStatistics object. Each setter computes its counts and stores them in fields. setOntology has
 * to run before setXpFile, because setXpFile resolves term IDs against the stored ontology.
 */
package valrono.utilities;

import hpo.Annotation;
import hpo.DiseaseEntry;
import hpo.DiseaseId;
import hpo.HPOutils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ontologizer.go.Ontology;
import ontologizer.go.Term;

public class GetHpoRevisionStatistics {
	private final static String allRevisionsFolder = "/Users/exampleuser/Dropbox/hpo_version/revisions/";
	/**
	 * Captures "HP:" followed by exactly seven digits, e.g. "HP:0000001" out of an "id:
	 * HP:0000001" line.
	 */
	private static final Pattern hpoPattern = Pattern.compile("(HP:\\d{7})");

	public static void main(String[] args) throws IOException {
		File folder 						= new File(allRevisionsFolder);
		// Rows are written in listFiles order, which the platform does not guarantee to be sorted
		// by name or date.
		File[] revisionFolders 				= folder.listFiles(new RevisionFolderFilter());
		
		BufferedWriter out = new BufferedWriter(new FileWriter(allRevisionsFolder + "summaryStatistics.txt"));
		out.write(HpoStatistics.header + "\n");
		
		for(File revisionFolder : revisionFolders) {
			HpoStatistics hpoStatistics = parseHpoStatistics(revisionFolder);
			out.write(hpoStatistics.getAsTsv() + "\n");
		} 
		
		out.close();
	}
	
	private static HpoStatistics parseHpoStatistics(File revisionFolder) {
		System.out.println();
		System.out.println("Processing " + revisionFolder.getName() + " ... ");
		
		HpoStatistics statistics = new HpoStatistics(revisionFolder.getName());
		
		// HPOutils keeps static state, so each revision sets its own file paths and clears the
		// bio-data path and disease-gene mapper before parsing.
		HPOutils.setOboFile(revisionFolder.getAbsolutePath() + "/hp.obo");
		HPOutils.setMim2termFile(revisionFolder.getAbsolutePath() + "/hp_annotations.tab");
		HPOutils.setBioDataPath(null);
		HPOutils.diseaseGeneMapper = null;
		
		HPOutils.parseOntoAndAssociation();
		// setOntology comes first: setXpFile looks terms up in the ontology it stores.
		statistics.setOntology(HPOutils.hpo);
		statistics.setAnnotationData(HPOutils.diseaseId2entry);
		statistics.setXpFile(revisionFolder.getAbsolutePath() + "/hp_xp.obo");
		
		System.out.println("... done with " + revisionFolder.getName());
		
		return statistics;
	}
	
	/**
	 * Counts for one revision, filled by the three setters and rendered as one TSV row by
	 * getAsTsv.
	 */
	private static class HpoStatistics {
		private String revisionFolderName;
		private Date revisionDate;
		
		private int numberHpoTerms;
		private int numberHpoTermsObsolete;
		private int numberHpoTermsWithXref;
		private int numberHpoTermsWithTextDef;
		private int numberHpoISaLinks;
		
		private int annotatedDiseases;
		private int totalAnnotations;
		private int negativeAnnotations;
		private int withOnsetAnnotations;
		
		private Ontology ontology;
		private int numberTermXpDefined;
		
		private int numberAnnotationWithFrequency;
		
		/**
		 * The column order here must match the append order in getAsTsv.
		 */
		private final static String header = "Revision date\t" +
				"Number of HPO-terms\t" +
				"Number of terms with E/Q definition\t" +
				"Number of terms with textual definition\t" +
				"Number of HPO subclass relations\t" +
				"Number of annotated diseases\t" +
				"Number of annotations\t" + 
				"Number of annotations with frequency\t" +
				"Number of negative annotations\t" +
				"Number of annotations with onset\t" +
				"Number of obsolete HPO-terms\t" +
				"Number of terms with xref-tag\t" +
				"Average number of annotations per disease";
		
		public String getAsTsv() {
			StringBuffer b = new StringBuffer();
			b.append(getRevisionDate() + "\t");
			b.append(getNumberHpoTerms() + "\t");
			b.append(getNumberTermXpDefined() + "\t");
			b.append(getNumberHpoTermsWithTextDef() + "\t");
			b.append(getNumberHpoISaLinks() + "\t");
			b.append(getAnnotatedDiseases() + "\t");
			b.append(getTotalAnnotations() + "\t");
			b.append(getWithFrequencyAnnotations() + "\t");
			b.append(getNegativeAnnotations() + "\t");
			b.append(getWithOnsetAnnotations() + "\t");
			b.append(getNumberHpoTermsObsolete() + "\t");
			b.append(getNumberHpoTermsWithXref() + "\t");
			// For example, 1000 annotations over 400 diseases gives "2.5000"; with zero annotated
			// diseases, 0.0/0.0 is NaN and is printed as "NaN".
			double avgAnnot = (double) getTotalAnnotations() / (double) getAnnotatedDiseases();
			// Locale.UK makes the decimal separator a dot whatever the default locale is.
			b.append(String.format(Locale.UK, "%.4f", avgAnnot));
			return b.toString();
		}
		
		public HpoStatistics(String name) {
			revisionFolderName = name;
			
			// A folder name like "hpo-2013-05" becomes "2013-05", which parses as the first of
			// that month; getRevisionDate later prints it as "05-2013".
			String dateString = name.replace("hpo-", "");
			
			Date date = getDateFromString(dateString, "yyyy-MM");
			
			// An unparseable name aborts the whole run, since nothing up the call chain catches
			// this exception.
			if (date == null) {
				throw new RuntimeException("Not possible to parse date from: " + dateString);
			}
			
			revisionDate = date;
		}
		
		public void setXpFile(String xpFile) {
			try {
				int numberTermsDefined = 0;

				BufferedReader in = new BufferedReader(new FileReader(xpFile));
				String line = null;
				
				// Counts "id: HP:" lines whose ID is in the ontology; the field is updated after
				// every line, so a read failure leaves the count reached so far.
				while ((line = in.readLine()) != null) {
					if (line.startsWith("id: HP:")) {
						Matcher matcher = hpoPattern.matcher(line);
						if (!matcher.find()) {
							System.err.println("invalid: " + line);
							continue;
						}
						
						String hpoTerm = matcher.group(1);
						
						// Alternative IDs resolve too, so a term listed under a secondary ID still
						// counts.
						Term t = ontology.getTermIncludingAlternatives(hpoTerm);
						
						if (t == null) {
							System.err.println("invalid term in line: " + line);
							continue;
						}
						
						numberTermsDefined++;
					}
					
					numberTermXpDefined = numberTermsDefined;
				}
				
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		public void setAnnotationData(HashMap<DiseaseId, DiseaseEntry> diseaseId2entry) {
			int numberAnnotated = 0;
			int totalAnnotations = 0;
			int negativeAnnotations = 0;
			int onsetAnnotations = 0;
			int withFrequency = 0;
			
			for (DiseaseId diseaseId : diseaseId2entry.keySet()) {
				DiseaseEntry disease = diseaseId2entry.get(diseaseId);
				
				int annotations = disease.getAnnotations().size();
				
				// A disease with no positive annotations is skipped entirely, so its negative
				// annotations are not counted either.
				if (annotations < 1) {
					System.out.println("UUUUUUUUUUUUUUUUUUUUUUHHHHHHHHHHHHHHHHHHHHHH" + diseaseId);
					continue;
				}
				
				numberAnnotated++;
				int negAnnotations = disease.getNegativeAnnotations().size();
				// The total includes negatives, e.g. 5 positive plus 2 negative annotations adds
				// 7.
				totalAnnotations += annotations + negAnnotations;
				negativeAnnotations += negAnnotations;
				
				// Onset and frequency are counted only over positive annotations; a frequency
				// counts only when it is a non-empty string.
				for (Annotation annotation : disease.getAnnotations()) {
					if (annotation.getOnsetModifier() != null) {
						onsetAnnotations++; 
					}
					
					if (annotation.getFrequencyModifier() != null && (!annotation.getFrequencyModifier().equals(""))) {
						withFrequency++;
					}

				}
			}
			
			this.annotatedDiseases 			= numberAnnotated;
			this.totalAnnotations 			= totalAnnotations;
			this.negativeAnnotations 		= negativeAnnotations;
			this.withOnsetAnnotations 		= onsetAnnotations;
			this.numberAnnotationWithFrequency = withFrequency;
		}
		
		public void setOntology(Ontology ontology) {
			this.ontology = ontology;
			
			int numberOfTerms 			= 0;
			int numberOfObsoleteTerms	= 0;
			int numberTermsWithTextDef 	= 0;
			int numberTermsWithXref		= 0;
			int numberOfParents			= 0;
			
			// Obsolete terms are tallied separately and left out of every other count.
			for (Term t : ontology) {
				if (t.isObsolete()) {
					numberOfObsoleteTerms++;
					continue;
				}
				numberOfTerms++;
				
				// Subclass links are the sum of parent counts, so a term with two parents adds 2.
				int parents = t.getParents().length;
				
				numberOfParents += parents;
				
				if (t.getXrefs() != null && (t.getXrefs().length > 0)) {
					numberTermsWithXref++;
				}
				
				// Any non-null definition counts, whatever its content.
				if (t.getDefinition() != null) {
					numberTermsWithTextDef++;
				}
			}
			
			this.numberHpoTerms 		= numberOfTerms;
			this.numberHpoTermsObsolete	= numberOfObsoleteTerms;
			this.numberHpoTermsWithXref	= numberTermsWithXref;
			this.numberHpoTermsWithTextDef	= numberTermsWithTextDef;
			this.numberHpoISaLinks 			= numberOfParents;
		}
		
		/**
		 * Returns null when parsing fails; the constructor turns that into an exception.
		 */
		private Date getDateFromString(String dateString, String format) {
			DateFormat formatter = new SimpleDateFormat(format);
			try {
				return formatter.parse(dateString);
			} catch (ParseException e) {
				System.err.println("not possible to parse date from :" + format);
				return null;
			}
		}
		
		public String getRevisionDate() {
			SimpleDateFormat sdf = new SimpleDateFormat("MM-yyyy");
			return sdf.format(revisionDate);
		}
		
		public int getNumberHpoTerms() {
			return numberHpoTerms;
		}

		public int getNumberHpoTermsObsolete() {
			return numberHpoTermsObsolete;
		}

		public int getNumberHpoTermsWithXref() {
			return numberHpoTermsWithXref;
		}

		public int getNumberHpoTermsWithTextDef() {
			return numberHpoTermsWithTextDef;
		}

		public int getNumberHpoISaLinks() {
			return numberHpoISaLinks;
		}

		private int getWithFrequencyAnnotations() {
			return this.numberAnnotationWithFrequency;
		}
		
		public int getAnnotatedDiseases() {
			return annotatedDiseases;
		}

		public int getTotalAnnotations() {
			return totalAnnotations;
		}

		public int getNegativeAnnotations() {
			return negativeAnnotations;
		}

		public int getWithOnsetAnnotations() {
			return withOnsetAnnotations;
		}

		public int getNumberTermXpDefined() {
			return numberTermXpDefined;
		}

	}

	/**
	 * Accepts any entry, file or directory, whose name begins with "hpo-".
	 */
	private static class RevisionFolderFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (pathname.getName().startsWith("hpo-")) {
				return true;
			}
			
			return false;
		}
	}
}
