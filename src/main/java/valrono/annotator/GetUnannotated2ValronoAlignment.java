/*
 * Maps each quoted phenotype entry from the parsed OMIM text file onto ontology terms by local
 * sequence alignment, and writes the matches to a pipe-separated file. main first fills the shared
 * static UnmappableContainer through fillContainerFromOmimDotParsed. It then parses the OBO file
 * into the static graph, and only after that aligns every entry of each selected category against
 * every term. Categories are chosen twice, once for mapping and once for writing, both times
 * through skippable and CATEGORYLIMIT, so the two passes apply the same rules. Matches are stored
 * on the entries themselves and read back in the write pass.
 */
package valrono.annotator;

import jaligner.Alignment;
import jaligner.Sequence;
import jaligner.SmithWatermanGotoh;
import jaligner.matrix.Matrix;
import jaligner.matrix.MatrixLoader;
import jaligner.matrix.MatrixLoaderException;
import jaligner.util.SequenceParser;
import jaligner.util.SequenceParserException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ontologizer.go.OBOParser;
import ontologizer.go.OBOParserException;
import ontologizer.go.Ontology;
import ontologizer.go.Term;
import ontologizer.go.TermContainer;

public class GetUnannotated2ValronoAlignment {

	/**
	 * Set in main from the parsed OBO file and iterated term by term during alignment; it stays
	 * null until parsing succeeds.
	 */
	private static Ontology graph;
	static final String baseURL = "/home/jdoe/projects/omimontology/";
	static final String oboFile = baseURL+"human-phenotype-onotology.obo";
	static final String outFile = baseURL+"unannotated2phenontology";
	static final String matrixFile = baseURL+"BLOSUM65_extended";
	static final String omimDotParsed = baseURL + "MIM.parsed";
	private final static Logger logger = Logger.getLogger("");
	private static UnmappableContainer unmappableContainer = new UnmappableContainer();

	/**
	 * Counts skipped categories for the progress output. main resets it to zero, and skippable
	 * increments it on every skip, including the repeated skips of the write pass. It must be set
	 * before skippable is first called, since incrementing a null Integer throws a
	 * NullPointerException.
	 */
	private static Integer currentCat;

	/**
	 * Returns true for categories that are left out of both passes. Every name except
	 * MISCELLANEOUS is compared ignoring case; MISCELLANEOUS must match exactly.
	 */
	public static boolean skippable(String category) {
		// Recounted on each call from the entries added so far.
		int totalcat = unmappableContainer.getTotalCategories();
		if (		category.equalsIgnoreCase("CARDIAC")
				|| category.equalsIgnoreCase("JOINTS")
				|| category.equalsIgnoreCase("ABDOMEN")
				|| category.equalsIgnoreCase("BREASTS")
				|| category.equalsIgnoreCase("CHEST-EXTERNAL-FEATURES")
				|| category.equalsIgnoreCase("NOSE")
				|| category.equalsIgnoreCase("PRENATAL MANIFESTATIONS")
				|| category.equalsIgnoreCase("VASCULAR")
				|| category.equalsIgnoreCase("FACIES")
				|| category.equalsIgnoreCase("BLADDER")
				|| category.equalsIgnoreCase("IMMUNOLOGY")
				|| category.equalsIgnoreCase("AIRWAYS")
				|| category.equalsIgnoreCase("SKULL")
				|| category.equalsIgnoreCase("HEAD")
				|| category.equalsIgnoreCase("HEMATOLOGY")
				|| category.equalsIgnoreCase("TONGUE")
				|| category.equalsIgnoreCase("INHERITANCE")
				|| category.equalsIgnoreCase("BILIARY TRACT")
				|| category.equalsIgnoreCase("SKELETAL")
				|| category.equalsIgnoreCase("KIDNEYS")
				|| category.equalsIgnoreCase("SKIN,NAILS,HAIR")
				|| category.equalsIgnoreCase("HISTOLOGY")
				|| category.equalsIgnoreCase("RESPIRATORY")
				|| category.equalsIgnoreCase("METABOLISM")
				|| category.equalsIgnoreCase("AMNIOTIC FLUID")
				|| category.equalsIgnoreCase("NECK")
				|| category.equalsIgnoreCase("URETERS")
				|| category.equalsIgnoreCase("HANDS")
				|| category.equalsIgnoreCase("SPLEEN")
				|| category.equalsIgnoreCase("PLACENTA AND UMBILICAL CORD")
				|| category.equalsIgnoreCase("PANCREAS")
				|| category.equalsIgnoreCase("TEETH")
				|| category.equalsIgnoreCase("LIMBS")
				|| category.equals("MISCELLANEOUS")

				)
		{
			currentCat += 1;
			System.out.println("Skipping category "+category+" (" + currentCat + "/" +
					totalcat + ")");
			return true;
		}
		return false;
	}

	/**
	 * Upper bound on how many non-skipped categories are processed; with 7, reaching the eighth
	 * non-skipped category ends the loop.
	 */
	public static Integer CATEGORYLIMIT = 7;

	/**
	 * @param args
	 * @throws SequenceParserException
	 * @throws MatrixLoaderException
	 */
	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws MatrixLoaderException, SequenceParserException {
		//Set the logging level
		logger.setLevel(Level.OFF);
		// for counting the status
		int nunmap = 0;
		int categorycount = 0;
		int totalcat = unmappableContainer.getTotalCategories();
		currentCat = 0;

		// TODO score cut off als variable

		Matrix matrix = MatrixLoader.load(matrixFile);

		// The container must be filled before the category loop, which otherwise finds no
		// categories.
		fillContainerFromOmimDotParsed(omimDotParsed);
		System.out.println("done parsing");
		OBOParser oboParser = null;
			oboParser = new OBOParser(oboFile);
			try {
				// The result of doParse is printed; parse and I/O failures are rethrown unchecked,
				// which ends the run.
				System.out.println(oboParser.doParse());
			} catch (IOException e1) {
				throw new RuntimeException(e1);
			} catch (OBOParserException e) {
				throw new RuntimeException(e);
			}

			// graph created based on the getTermMap result of the parser
			TermContainer termContainer = new TermContainer(oboParser.getTermMap(), oboParser.getFormatVersion(),
					oboParser.getDate());
			graph = new Ontology(termContainer);


			// Covers the entries of every category, skipped ones included, so the percentage
			// printed below is measured against all entries.
			int totalnunmap = unmappableContainer.getTotalEntries();
		for (String category : unmappableContainer.getCategories()) {
			if (skippable(category))
			{
				continue;
			} else
			{
				// Only non-skipped categories count toward the limit.
				categorycount += 1;
				if (categorycount > CATEGORYLIMIT)
				{
					break;
				}
				ArrayList<UnmappedEntry> unmappedEntries = unmappableContainer.getEntriesForCategory(category);
				int total = unmappedEntries.size();
				nunmap += total;
				System.out.println("#: => " + category + " (n=" + total + ")");
				int cnt = 0;
				for (UnmappedEntry entry : unmappedEntries) {
					cnt += 1;
		            if (cnt % 100 == 0)
		            {
		            	System.out.println("\t"+cnt+"/"+total);
		            }

		            // Entry text was upper-cased by the parser, matching the upper-cased term text
		            // below.
		            Sequence s1 = new Sequence(entry.getEntry());
		            // alignments with all ontology terms (name plus synonyms)
		            for (Term term : graph) {
		            	String syn = "";
		            	for (String synonym : term.getSynonyms()) {
		            		syn += synonym;
		            	}
		                // The name and all synonyms are joined without separators into one string,
		                // so a match can fall within any of them or across their joins.
		                Sequence s2 = new Sequence((term.getName()+syn).toUpperCase());
		                // Smith-Waterman alignment against the loaded matrix, with gap open
		                // penalty 3 and gap extend penalty 1.
		                Alignment alignment = SmithWatermanGotoh.align(s1,s2,matrix, (float) 3.0, (float) 1.0 );
		                // The comparison is strict: a score of exactly 50 is dropped.
		                if (alignment.getScore() > 50) {
		                	entry.addSimilarValronoTerm(term, alignment.getScore());
		                }
		            }
				}
				// Computed in double and cumulative across categories; for example, 250 of 1000
				// entries prints 25.0%.
				System.out.println("\t Done Mapping " + nunmap + "/" + totalnunmap + "(" + (100.0*nunmap/totalnunmap) + "%)\tCategory :" + " (" + currentCat + "/" + totalcat + ")");
			}
		}
		//write to file

			try {
				// FileWriter replaces any existing output file.
				BufferedWriter out = new BufferedWriter(new FileWriter(outFile));
				// Reset so that the write pass applies the category limit from zero again.
				categorycount = 0;
				for (String category : unmappableContainer.getCategories()) {
					if (skippable(category))
					{
						continue;
					} else
					{
						categorycount +=1;
						if (categorycount > CATEGORYLIMIT)
						{
							break;
						}
					}
					for (UnmappedEntry entry : unmappableContainer.getEntriesForCategory(category)) {
						HashMap<Double, HashSet<Term>> score2terms = entry.getPhenoScore2terms();
						// Entries with no match above the threshold write nothing.
						if (score2terms.size() < 1) {
							continue;
						}
						System.out.println(score2terms);
						//sort by scores
						ArrayList<Double> scores = new ArrayList<Double>(score2terms.keySet());
						// An ascending sort followed by a reverse gives descending order; for
						// example 52.0, 71.5, 60.0 becomes 71.5, 60.0, 52.0. Terms that share a
						// score are written in set order.
						Collections.sort(scores);
						Collections.reverse(scores);
						for(double score : scores) {
							for (Term termWithScore : score2terms.get(score)) {
								// Writes one line per term, category|entry|term|score, with the
								// term in its string form.
								out.write(category + "|" + entry.getEntry() + "|" + termWithScore + "|"  +score+"\n");
							}
						}
					}
				}
				out.close();
			} catch (IOException e) {
				// Write failures are only printed, and main then returns normally.
				e.printStackTrace();
			}
	}

	/**
	 * @param omimDotParsed path to a file in the omimizer format containing the parsed desc fields from omim
	 */
	private static void fillContainerFromOmimDotParsed(String omimDotParsed) {
		try {
            // Reads the file line by line; lines that do not start with an asterisk are ignored.
            BufferedReader in = new BufferedReader(new FileReader(omimDotParsed));
            String line;
            String actualKeyword = null;
            while ((line = in.readLine()) != null){
            	// Checked before the single-asterisk case because a heading also starts with an
            	// asterisk. The heading with all asterisks removed and trimmed becomes the
            	// category for the entries that follow; for example, *** NOSE *** gives NOSE.
            	if (line.startsWith("***")) {
            		actualKeyword = line.replaceAll("\\*", "").trim();
            		continue;
            	}
            	if (line.startsWith("*")) {
            		// get phenotype described between the quotes
            		Pattern pat = Pattern.compile("\"(.*)\"");
            		Matcher mat = pat.matcher(line);
            		// Each single-star line must contain quoted text: the result of find is not
            		// checked, and group(1) throws IllegalStateException when nothing matched.
            		mat.find();
            		// The greedy group takes everything from the first to the last double quote,
            		// upper-cased so it matches the ontology strings aligned later.
            		line = mat.group(1).toUpperCase();
            		// Lines with empty quotes produce no entry.
            		if (line.equals("")) {
						continue;
					}
            		UnmappedEntry entry = new UnmappedEntry(actualKeyword,line);
            		unmappableContainer.addEntry(entry);
            	}
            }
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
	}

}
