/*
 * Reads OMIM entries and HPO annotations from a data folder, maps each entry's clinical synopsis
 * lines to HPO terms, and writes suggested annotation updates as tab-separated rows. main drives
 * everything: it parses the options, configures and runs HPOutils, reads omim.txt with OmimParser,
 * then calls Text2HpoMapper per entry, whose static counters are reported at the end. Removed or
 * moved entries still annotated go to report files, and unannotated entries with a synopsis get
 * one file per entry in new_exact or new_fuzzy. Annotated entries get only mapped terms not
 * covered by an existing annotation or its ancestors, split into exact and fuzzy files.
 * getSingleAnnotationAsPhenote builds every row in the column order of the header constant.
 */
package valrono.updates;

import hpo.Annotation;
import hpo.DiseaseEntry;
import hpo.DiseaseId;
import hpo.HPOutils;
import hpo.OmimEntry;
import hpo.OmimParser;
import hpo.Text2HpoMapper;
import hpo.Text2HpoMapper.TermMapping;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import ontologizer.go.Term;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class SuggestAnnotationUpdates {

	/**
	 * Header of 21 columns; getAsPhenote starts every result with it, so main can compare lengths
	 * against it to tell whether any row followed.
	 */
	private final static String phenoteHeaderLine =
			"Disease ID\tDisease Name\t"+//
					"Gene ID\tGene Name\t"+//
					"Genotype\tGene Symbol(s)\t"+//
					"Phenotype ID\tPhenotype Name\t"+//
					"Age of Onset ID\tAge of Onset Name\t"+//
					"Evidence ID\tEvidence Name\t"+//
					"Frequency\t"+//
					"Sex ID\tSex Name\t"+//
					"Negation ID\tNegation Name\t"+//
					"Description\t"+//
					"Pub\t"+//
					"Assigned by\t"+//
					"Date Created"+//
					"\n";

	public static void main(String[] args) throws IOException, ParseException {

		// define command line arguments
		CommandLineParser commandLineParser = new BasicParser();
		HelpFormatter formatter = new HelpFormatter();
		Options options = new Options();

		Option extDataOpt = new Option("d", "data", true,
				"Path to folder (!) where omim.txt, "
				+ "the hpo.obo-file, and the annotation-file"
				+ " are located.");
		options.addOption(extDataOpt);

		Option outOpt = new Option("o","outfolder",true,
				"The folder where the output should be written to.");
		options.addOption(outOpt);

		// BasicParser throws ParseException for an option that is not defined here, which main
		// passes on to the caller.
		CommandLine commandLine = commandLineParser.parse(options, args);
		String outfolder = getOption(outOpt, commandLine);
		String externalDataPath = getOption(extDataOpt, commandLine);

		String parameterError = null;
		// The outfolder is checked first, so when both options are missing only the outfolder
		// message is raised.
		if (outfolder == null ){
			parameterError = "Please provide an outfolder using the option -"+
					outOpt.getOpt()+" or --"+outOpt.getLongOpt();
		} else if (externalDataPath == null ){
			parameterError = "Please provide a folder were the required data is located -"+
					extDataOpt.getOpt()+" or --"+extDataOpt.getLongOpt();
		}

		// print help and leave program if parameter error has occurred
		if (parameterError != null) {
			String className = SuggestAnnotationUpdates.class.getSimpleName();
			formatter.printHelp(className, options);
			// Help is printed before the exception so the usage text appears even though main ends
			// abnormally.
			throw new IllegalArgumentException(parameterError);
		}

		// print user choices
		System.out.println("User defined parameters set to:");
		// Existence is only printed, not enforced; a missing outfolder surfaces later as an
		// IOException from FileWriter.
		File outfolderFile = new File(outfolder);
		System.out.println("out path: " + outfolderFile.getAbsolutePath()+
				" (exists: " + outfolderFile.exists()+")");
		File dataPathFile = new File(externalDataPath);
		System.out.println("data path: " + dataPathFile.getAbsolutePath()+
				" (exists: " + dataPathFile.exists()+")");

		// define required files
		String omimTxtFile =  dataPathFile.getAbsolutePath() +"/omim.txt";
		String oboFile     = dataPathFile.getAbsolutePath() + "/hp.obo";
		String mim2termFile = dataPathFile.getAbsolutePath() + "/phenotype_annotation_hpoteam.tab";

		// parse HPO ontology and annotations
		HPOutils.setMinimalNumberOfTerms(1);
		// The file paths are set before parseOntoAndAssociation, and the static tables read below
		// (diseaseId2entry, organAbnormalitySubgraph, hpoSlim, hpo) are used only after that call.
		HPOutils.setOboFile(oboFile);
		HPOutils.setMim2termFile(mim2termFile);
		HPOutils.parseOntoAndAssociation();

		// parse omim.txt
		ArrayList<OmimEntry> parsedOmimEntries = OmimParser.parseOmim(omimTxtFile);

		// create output files
		BufferedWriter outAnnotUpFuzzy = new BufferedWriter(
				new FileWriter(outfolderFile+"/annotationUpdates_fuzzy.txt"));
		// These four report writers stay open across the whole loop and are closed only after the
		// summaries are printed.
		BufferedWriter outAnnotUpExact = new BufferedWriter(
				new FileWriter(outfolderFile+"/annotationUpdates_exact.txt"));
		BufferedWriter outRemovedButAnnot = new BufferedWriter(
				new FileWriter(outfolderFile+"/removedButStillAnnotated.txt"));
		BufferedWriter outMovedButAnnot = new BufferedWriter(
				new FileWriter(outfolderFile+"/movedButStillAnnotated.txt"));

		// create directories where files for new annotation (fuzzy and exact) end in.
		System.out.println("Creating folder for new annotation files...");
		// createFolder returns the path with a trailing slash, so per-entry file names are
		// appended to it directly.
		String newAnnotationsExactFilesFolder = createFolder(outfolderFile,"new_exact");
		String newAnnotationsFuzzyFilesFolder = createFolder(outfolderFile, "new_fuzzy");

		// check entries for removed/moved and run mapper for other entries
		int movedCount   = 0;
		int removedCount = 0;
		int newCount      = 0;
		// Term IDs whose plural synonym was already printed, so each term is suggested at most
		// once across all entries.
		HashSet<String> idsSuggPl = new HashSet<String>();
		for (OmimEntry entry : parsedOmimEntries) {

			// The "OMIM:" prefix matches the form of the keys looked up in diseaseId2entry.
			DiseaseId diseaseId = new DiseaseId("OMIM:"+entry.getOmimNumber());
			boolean entryHasAnnotationsInHPO = HPOutils.diseaseId2entry.containsKey(diseaseId);

			// Removed is tested before moved; a removed or moved entry without annotations fails
			// both tests and falls through to the synopsis check, so it can still be mapped and
			// counted as new.
			if (entry.isRemoved() && entryHasAnnotationsInHPO) {
				++removedCount;
				outRemovedButAnnot.write(
						entry.getOmimNumber() 
						+ " is marked removed in omim.txt, but is still present in annotation-file.\n");
			} else if (entry.isMovedTo()  && entryHasAnnotationsInHPO) {
				++movedCount;
				outMovedButAnnot.write(
						entry.getOmimNumber() 
						+ " is marked as moved to \""+entry.getMovedToEntry()+"\" "
						+ "in omim.txt, but is still present in annotation-file.\n");
			} else if (!entry.isEntryWithClinSynopsis()) {
				// Entries without a clinical synopsis produce no suggestions at all.
				continue;
			} else {
				// Keys are synopsis lines; a mapping may carry a null term, an exact flag, and
				// onset, sex, frequency and modifier strings.
				HashMap<String, Text2HpoMapper.TermMapping> cs2hpo = 
						Text2HpoMapper.mapClinicalSynopsis(entry, HPOutils.organAbnormalitySubgraph);

				if (!entryHasAnnotationsInHPO) {
					++newCount;
					// write annotations for exact matches into file per entry
					String phenoteSuggestionedEntryExact = getAsPhenote(entry, cs2hpo, true);
					// Longer than the header means at least one row was appended; an entry with
					// only fuzzy mappings yields exactly the header here, so no exact file is
					// created.
					if (phenoteSuggestionedEntryExact.length() > phenoteHeaderLine.length()){
						BufferedWriter outNewEntriesExact = 
								new BufferedWriter(new FileWriter(new StringBuilder(newAnnotationsExactFilesFolder)
										.append("OMIM-").append(entry.getOmimNumber()).append(".tab").toString()));
						outNewEntriesExact.write(phenoteSuggestionedEntryExact);
						outNewEntriesExact.close();
					}

					// write annotations for fuzzy matches into file per entry
					String phenoteSuggestionedEntryFuzzy = getAsPhenote(entry, cs2hpo, false);
					if (phenoteSuggestionedEntryFuzzy.length() > phenoteHeaderLine.length()){
						BufferedWriter outNewEntriesFuzzy = 
								new BufferedWriter(new FileWriter(new StringBuilder(newAnnotationsFuzzyFilesFolder)
										.append("OMIM-").append(entry.getOmimNumber()).append(".tab").toString()));
						outNewEntriesFuzzy.write(phenoteSuggestionedEntryFuzzy);
						outNewEntriesFuzzy.close();
					}

					// Skips the update branch, so the following test is always true whenever it is
					// reached.
					continue;
				}

				if (entryHasAnnotationsInHPO) {

					// Because ancestors are included, a mapped term that is more general than an
					// existing annotation is not suggested, while a more specific one is.
					HashSet<Term> allAnnotationInclAncestors = getAllAnnotations(diseaseId);

					ArrayList<String> csLinesKeys = new ArrayList<String>(cs2hpo.keySet());
					// Sorting the synopsis lines gives a stable row order across runs, since
					// HashMap iteration order is not defined.
					Collections.sort(csLinesKeys);
					for (String csLine : csLinesKeys) {
						TermMapping map = cs2hpo.get(csLine);
						Term t = map.getMappedTerm();
						// Unmapped lines are dropped here, whereas getAsPhenote has no such check
						// and writes them with empty term columns.
						if (t == null) {
							continue;
						}

						boolean isNewAnnotation = !allAnnotationInclAncestors.contains(t);

						if (isNewAnnotation) {
							String annotationAsPhenote = getSingleAnnotationAsPhenote(entry, cs2hpo, csLine);
							if (map.isExactMatch()) { 
								outAnnotUpExact.write(annotationAsPhenote);
							} else {
								// print plural forms of mapped terms once per term as synonym suggestion
								String csPart = csLine.substring(csLine.indexOf("> ")+2);
								// Printed as an obo-style synonym line so it can be copied into
								// the ontology file.
								if(isPluralForm(csPart, t) && !idsSuggPl.contains(t.getIDAsString())) {
									System.out.println(t.getIDAsString());
									System.out.println("synonym: \""+csPart+"\" RELATED [HPO:jdoe]");
									idsSuggPl.add(t.getIDAsString());
								} 
								outAnnotUpFuzzy.write(annotationAsPhenote);
							}
						}
					}
				} 
			}
		}

		System.out.println("OMIM entries moved: " + movedCount);
		System.out.println("OMIM entries removed: " + removedCount);
		System.out.println("NEW OMIM entries: " + newCount);
		System.out.println();

		System.out.println("Re-occurring modifiers of matches:");
		// The mapper fills this map statically across all entries, so it covers the whole run.
		ArrayList<String> unmatchedFreqs = new ArrayList<String>(Text2HpoMapper.freqUnmatched2count.keySet());
		Collections.sort(unmatchedFreqs, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				int s1 = Text2HpoMapper.freqUnmatched2count.get(o1);
				int s2 = Text2HpoMapper.freqUnmatched2count.get(o2);
				// Descending by count; subtraction is used as the comparison result.
				return s2-s1;
			}
		});

		int limit = 40;
		int printed = 0;
		for (String freq : unmatchedFreqs) {
			System.out.println(freq + " ("+Text2HpoMapper.freqUnmatched2count.get(freq)+")");
			// The post-increment compares the value before increment, so with limit 40 the loop
			// prints 42 lines before breaking; with 200 below it prints 202.
			if (printed++ > limit) {
				break;
			}
		}
		unmatchedFreqs = null;
		System.out.println();
		System.out.println("Re-occurring CS-lines:");
		ArrayList<String> unmatchedCSLines = new ArrayList<String>(Text2HpoMapper.csLineUnmapped2count.keySet());
		Collections.sort(unmatchedCSLines, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				int s1 = Text2HpoMapper.csLineUnmapped2count.get(o1);
				int s2 = Text2HpoMapper.csLineUnmapped2count.get(o2);
				return s2-s1;
			}
		});

		limit = 200;
		printed = 0;
		for (String csLine : unmatchedCSLines) {
			System.out.println(csLine + " ("+Text2HpoMapper.csLineUnmapped2count.get(csLine)+")");
			if (printed++ > limit) {
				break;
			}
		}

		// Same top-count report for synopsis text the mapper counted as normal findings.
		System.out.println("normal stuff: ");
		System.out.println();
		System.out.println("Re-occurring CS-lines:");
		ArrayList<String> normalCdLines = new ArrayList<String>(Text2HpoMapper.normalTerms2count.keySet());
		Collections.sort(normalCdLines, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				int s1 = Text2HpoMapper.normalTerms2count.get(o1);
				int s2 = Text2HpoMapper.normalTerms2count.get(o2);
				return s2-s1;
			}
		});

		limit = 200;
		printed = 0;
		for (String normalLine : normalCdLines) {
			System.out.println(normalLine + " ("+Text2HpoMapper.normalTerms2count.get(normalLine)+")");
			if (printed++ > limit) {
				break;
			}
		}

		// close output files
		outAnnotUpFuzzy.close();
		// Closing flushes the buffered rows; until here the report files may be incomplete on
		// disk.
		outAnnotUpExact.close();
		outRemovedButAnnot.close();
		outMovedButAnnot.close();
	}

	// Checks whether csPart is the plural form of the term's name or of one of its synonyms.
	private static boolean isPluralForm(String csPart, Term term) {

		// Only a trailing uppercase "S" is treated as plural, e.g. "CATARACTS" becomes "CATARACT"
		// and matches a name "Cataract" case-insensitively; a lowercase "s" never matches.
		if (csPart.endsWith("S")) {
			String csPartSingular = csPart.substring(0,csPart.length() -1);

			if (term.getName().equalsIgnoreCase(csPartSingular)) {
				return true;
			}
			// Terms may have no synonym list, so null is guarded before iterating.
			if(term.getSynonyms() != null) {
				for (String synonym : term.getSynonyms()) {
					if (synonym.equalsIgnoreCase(csPartSingular)) {
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}


	/**
	 * Create directories where files for new annotation (fuzzy and exact) end in.
	 * 
	 * @param outfolderFile
	 * @param folderName 
	 */
	public static String createFolder(File outfolderFile, String folderName) {
		// The trailing slash lets callers append file names without a separator.
		String newAnnotationFilesFolder =   outfolderFile + "/"+folderName+"/";
		File f = new File(newAnnotationFilesFolder);
		// If a plain file already has this name, mkdir fails and only a message is printed; the
		// path is still returned. mkdir also creates no missing parent folders.
		if(!f.exists() || !f.isDirectory()) {
			try{
				boolean created = f.mkdir();
				if(created)
					System.out.println(" ... Directory \""+folderName+"\" Created");
				else
					System.out.println(" ... Directory \""+folderName+"\" is not created");
			} catch(Exception e){e.printStackTrace();}        
		}
		return newAnnotationFilesFolder;
	}

	/**
	 * Negative annotations are merged in, so a term annotated as NOT also blocks a suggestion for
	 * that term and its ancestors.
	 */
	private static HashSet<Term> getAllAnnotations(DiseaseId diseaseId) {
		DiseaseEntry disease = HPOutils.diseaseId2entry.get(diseaseId);
		ArrayList<Annotation> allAnnotations = disease.getAnnotations();
		allAnnotations.addAll(disease.getNegativeAnnotations());
		HashSet<Term> allAnnotationsInclAncestors = new HashSet<Term>();
		for (Annotation annotation : allAnnotations) {
			allAnnotationsInclAncestors.addAll(
					HPOutils.hpoSlim.getAncestors(annotation.getAnnotatedTerm()));
		}
		return allAnnotationsInclAncestors;
	}

	/**
	 * Get OMIM entry which contains a clinical synopsis line as phenote spaghetti.
	 * 
	 * @param entry
	 * @param cs2hpo
	 * @param returnWithExactlyMappedTerms
	 * 
	 * @return phenoteSpagetthi
	 */
	private static String getAsPhenote(
			OmimEntry entry, 
			HashMap<String, TermMapping> cs2hpo, 
			boolean returnWithExactlyMappedTerms) {
		// The header goes first, which is what lets main detect an empty result by length.
		StringBuffer buffer = new StringBuffer(phenoteHeaderLine);
		ArrayList<String> csLinesKeys = new ArrayList<String>(cs2hpo.keySet());
		Collections.sort(csLinesKeys);
		for (String csLine : csLinesKeys) {

			// Each synopsis line lands in exactly one of the two variants, selected by the flag
			// against its exact-match state.
			boolean isExact = cs2hpo.get(csLine).isExactMatch();
			if ( isExact && returnWithExactlyMappedTerms ) {
				buffer.append(getSingleAnnotationAsPhenote(entry, cs2hpo, csLine));
			} else if (!isExact && !returnWithExactlyMappedTerms ) {
				buffer.append(getSingleAnnotationAsPhenote(entry, cs2hpo, csLine));
			}
		}
		return buffer.toString();
	}

	/**
	 * Single clinical synopsis line as phenote spaghetti.
	 * 
	 * @param entry
	 * @param cs2hpo
	 * @param csLine
	 * 
	 * @return phenoteFormattedCsLine
	 */
	public static String getSingleAnnotationAsPhenote(
			OmimEntry entry, 
			HashMap<String, TermMapping> cs2hpo,
			String csLine){
		StringBuffer buffer = new StringBuffer();
		TermMapping map = cs2hpo.get(csLine);
		Term t = map.getMappedTerm();

		// Every suggested row gets the fixed evidence code IEA, written into both evidence
		// columns.
		String evidence = "IEA";

		String onsetModIDString   = "";
		String onsetModNameString = "";
		if (map.getOnsetTermIdString() != null) {
			onsetModIDString    = map.getOnsetTermIdString();
			// The onset name is looked up from the full ontology by the ID the mapper supplied.
			onsetModNameString  = HPOutils.hpo.getTerm(onsetModIDString).getName();
		}
		String not_qualifier = "";
		String modifier = null;
		if (map.getModifierString() != null) {
			// A "NOT" modifier fills the negation columns; any other modifier is kept in the
			// description, e.g. "mild" gives "MODIFIER:mild;OMIM-CS:Eyes> ...".
			if (map.getModifierString().equals("NOT")) {
				not_qualifier = "NOT";
			} else {
				modifier     = map.getModifierString();
			}
		}

		String termId   = "";
		String termName = "";
		// With no mapped term the ID and name columns stay empty, keeping the column count
		// unchanged.
		if (t != null) {
			termId   = t.getIDAsString();
			termName = t.getName();
		}

		// Date Created is the current day in dd.MM.yyyy form.
		String date = todayAsString();

		buffer.append("OMIM:"+entry.getOmimNumber()+"\t");
		buffer.append(entry.getTitle()+"\t");
		buffer.append("\t"); // Gene ID
		buffer.append("\t"); // Gene Name
		buffer.append("\t"); // Genotype
		buffer.append("\t"); // Gene Symbols
		buffer.append(termId+"\t");
		buffer.append(termName+"\t");
		buffer.append(onsetModIDString  +"\t");
		buffer.append(onsetModNameString+"\t");
		buffer.append(evidence+"\t");
		buffer.append(evidence+"\t");
		// Frequency
		if (map.getFrequencyString() != null) {
			buffer.append(map.getFrequencyString()+"\t");
		} else {
			buffer.append("\t");
		}
		// The same sex string fills both the ID and the name column.
		if (map.getSexStr() != null) {
			buffer.append(map.getSexStr()+"\t"); // Sex ID
			buffer.append(map.getSexStr()+"\t");  // Sex Name
		} else {
			buffer.append("\t"); // Sex ID
			buffer.append("\t"); // Sex Name
		}
		buffer.append(not_qualifier+"\t"); // Negation ID
		buffer.append(not_qualifier+"\t"); // Negation Name
		String description = "OMIM-CS:"+csLine;
		if (modifier != null) {
			description = "MODIFIER:"+modifier+";"+description;
		}
		buffer.append(description+"\t"); // Description
		buffer.append("OMIM:"+entry.getOmimNumber()+"\t"); // Pub
		buffer.append("HPO:jdoe\t");
		buffer.append(date);
		buffer.append("\n");

		return buffer.toString();
	}

	/**
	 * A new SimpleDateFormat is created per call, using the default time zone and locale.
	 */
	private static String todayAsString() {
		Date d = new Date(System.currentTimeMillis());
		DateFormat dfOutput = new SimpleDateFormat("dd.MM.yyyy");
		return dfOutput.format(d);
	}

	/**
	 * Tries the short name first, then the long name; returns null when neither was given, which
	 * main treats as a missing parameter.
	 */
	public static String getOption(Option opt, CommandLine commandLine) {
		if (commandLine.hasOption(opt.getOpt())) {
			return commandLine.getOptionValue(opt.getOpt());
		}
		if (commandLine.hasOption(opt.getLongOpt())) {
			return commandLine.getOptionValue(opt.getLongOpt());
		}
		return null;
	}
}
