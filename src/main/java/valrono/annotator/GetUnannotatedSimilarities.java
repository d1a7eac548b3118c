/*
 * Compares every parsed phenotype entry with every other entry in the same category by local
 * alignment, and writes the similar pairs, highest score first, to a pipe-separated file. main
 * fills the static UnmappableContainer through fillContainerFromOmimDotParsed, then runs the
 * pairwise pass, which stores each match on both entries. It finally reads those matches back from
 * the entries to write them out.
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

/**
 * Program to read in all of the unmappable entries, get the categories, and do pairwise comparison of these.
 *
 */
public class GetUnannotatedSimilarities {
	private final static Logger logger = Logger.getLogger("");

	private static UnmappableContainer unmappableContainer = new UnmappableContainer();

	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws MatrixLoaderException, SequenceParserException {
		//Set the logging level
		logger.setLevel(Level.OFF);

		// TODO score cut off als variable
		Matrix matrix = MatrixLoader.load("/home/msmith/project/omimizer/BLOSUM65_extended");

		final String omimDotParsed = "/home/msmith/workspace/omimontology/MIM.parsed";

		fillContainerFromOmimDotParsed(omimDotParsed);
		System.out.println("done parsing");

		for (String category : unmappableContainer.getCategories()) {
			// MISCELLANEOUS, NEUROLOGIC and LABORATORY are excluded here and again in the write
			// pass, matched case-sensitively.
			if (	category.equals("MISCELLANEOUS")
					|| category.equals("NEUROLOGIC")
					|| category.equals("LABORATORY")
					) {
				continue;
			} else
			{
				System.out.println(category);
				for (UnmappedEntry entry : unmappableContainer.getEntriesForCategory(category)) {

					// Exclusion uses UnmappedEntry.equals, which is not overridden, so only the
					// same object is left out; two entries with identical text are still compared.
					for (UnmappedEntry entry2 : unmappableContainer.getEntriesForCategoryExclEntryAsString(category,entry)) {
						Sequence s1 = new Sequence(entry.getEntry());
						Sequence s2 = new Sequence(entry2.getEntry());
						// Gap open penalty 2 and gap extend penalty 1; only scores strictly above
						// 50 are kept.
						Alignment alignment = SmithWatermanGotoh.align(s1,s2,matrix, (float) 2.0, (float) 1.0 );
						if (alignment.getScore() > 50) {
							// Both entries record the match. Each pair is visited in both orders,
							// so the later visit stores the score again, replacing the earlier
							// value in the entry-to-score map.
							entry.addSimilarEntry(entry2, alignment.getScore());
							entry2.addSimilarEntry(entry, alignment.getScore());
						}
					}
				}
			}
		}

		//write to file

		final String outFile="/home/msmith/project/omimizer/unannotated2similarUnannotated";

			try {
				BufferedWriter out = new BufferedWriter(new FileWriter(outFile));
				for (String category : unmappableContainer.getCategories()) {
					if (	category.equals("MISCELLANEOUS")
							|| category.equals("NEUROLOGIC")
							|| category.equals("LABORATORY")
							) {
						continue;
					} else
					{
						for (UnmappedEntry entry : unmappableContainer.getEntriesForCategory(category)) {
							// Filled by addSimilarEntry, which groups partner entries that share a
							// score.
							HashMap<Double, HashSet<UnmappedEntry>> score2entry = entry.getScore2SimilarEntries();
							if (score2entry.size() < 1) {
								continue;
							}
							System.out.println(score2entry);
							//sort by scores
							ArrayList<Double> scores = new ArrayList<Double>(score2entry.keySet());
							// An ascending sort followed by a reverse gives descending scores.
							Collections.sort(scores);
							Collections.reverse(scores);
							for(double score : scores) {
								for (UnmappedEntry entryWithScore : score2entry.get(score)) {
									// Writes category|entry|partner category|partner entry|score;
									// the partner category always equals category because partners
									// come from the same category.
									out.write(category + "|" + entry.getEntry() + "|" + entryWithScore.getLevel0() + "|" + entryWithScore.getEntry() + "|"  +score+"\n");
								}
							}
						}
					}
				}


				out.close();
			} catch (IOException e) {
				// Write failures are printed and otherwise ignored.
				e.printStackTrace();
			}
	}

	/**
	 * @param omimDotParsed path to a file in the omimizer format containing the parsed desc fields from omim
	 */
	private static void fillContainerFromOmimDotParsed(String omimDotParsed) {
		try {
            BufferedReader in = new BufferedReader(new FileReader(omimDotParsed));
            String line;
            String actualKeyword = null;
            // The same parsing rules as in the ontology aligner apply: lines starting with three
            // asterisks set the current category, single-star lines give upper-cased quoted text,
            // and empty quotes are skipped.
            while ((line = in.readLine()) != null){
            	if (line.startsWith("***")) {
            		actualKeyword = line.replaceAll("\\*", "").trim();
            		continue;
            	}
            	if (line.startsWith("*")) {
            		// get phenotype described between the quotes
            		Pattern pat = Pattern.compile("\"(.*)\"");
            		Matcher mat = pat.matcher(line);
            		mat.find();
            		line = mat.group(1).toUpperCase();
            		if (line.equals("")) continue;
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
