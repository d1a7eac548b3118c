/*
 * Replaces alternative HP and MP ids in a text mapping file with the primary ids taken from two
 * OBO ontologies. main reads three paths, parseOnto loads each ontology, and putAltId2Primary
 * fills one shared map from both. Each line of the mapping file is then scanned with a regex, and
 * every match is passed through correct. Lines go first to a temporary file, which is copied back
 * over the mapping file afterwards. Each changed line is printed, followed by a count.
 */
package valrono.updates;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ontologizer.go.OBOParser;
import ontologizer.go.OBOParserException;
import ontologizer.go.Ontology;
import ontologizer.go.Term;
import ontologizer.go.TermContainer;
import ontologizer.go.TermID;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class CorrectOwlEquivalenceFile {

	public static void main(String[] args) throws ParseException {
		try {
			
			CommandLineParser commandLineParser = new BasicParser();
		    Options options = new Options();
		    options.addOption("hpo", true, "HPO obo file");
		    options.addOption("mpo", true, "MPO obo file");
		    options.addOption("owl", true, "OWL equivalence mappings");
		    Option help = new Option("h", "help", false,"print this (help-)message");
		    options.addOption(help);
		    
		    CommandLine commandLine = commandLineParser.parse(options, args);
		    HelpFormatter formatter = new HelpFormatter();
		    if (commandLine.hasOption(help.getOpt()) || commandLine.hasOption(help.getLongOpt())) {
		    	formatter.printHelp(CorrectOwlEquivalenceFile.class.getSimpleName(), options);
		    	return;
		    }
		    
		    String hpoFilePath = getOption("hpo", commandLine);
		    if (hpoFilePath==null) {
		    	String className = CorrectOwlEquivalenceFile.class.getSimpleName();
				formatter.printHelp(className, options);
				throw new IllegalArgumentException();
		    }
		    String mpoFilePath = getOption("mpo", commandLine);
		    if (mpoFilePath==null) {
		    	String className = CorrectOwlEquivalenceFile.class.getSimpleName();
				formatter.printHelp(className, options);
				throw new IllegalArgumentException();
		    }
		    String owlFilePath = getOption("owl", commandLine);
		    if (owlFilePath==null) {
		    	String className = CorrectOwlEquivalenceFile.class.getSimpleName();
				formatter.printHelp(className, options);
				throw new IllegalArgumentException();
		    }
			
			Ontology hpo = parseOnto(hpoFilePath);
			Ontology mpo = parseOnto(mpoFilePath);
			
			// One map serves both ontologies, and MP is loaded second, so if the same alternative
			// id occurs in both, the MP primary id wins.
			HashMap<String, String> altId2PrimaryId = new HashMap<String, String>();
			putAltId2Primary(altId2PrimaryId, hpo);
			putAltId2Primary(altId2PrimaryId, mpo);
			
			// HP or MP ids, written with ':' or '_' as separator
			Pattern getIdPattern = Pattern.compile("[HM]P[:_]\\d{7}");
			
			// A temporary file is needed because the mapping file is still open for reading.
			// deleteOnExit removes the temporary file when the JVM ends.
			File tempFile = File.createTempFile("corrected", "owl");
			tempFile.deleteOnExit();
			
			BufferedReader in = new BufferedReader(new FileReader(owlFilePath));
			BufferedWriter out = new BufferedWriter(new FileWriter(tempFile));
			String line;
			int numberCorrected = 0;
			while ((line = in.readLine())!=null) {
				// The copy is kept so that the final comparison can tell whether any replacement
				// actually changed the line.
				String origLine = new String(line);
				Matcher idMatcher = getIdPattern.matcher(line);
				if (idMatcher.find()) {
					// The first find only tests for any id. reset rewinds the matcher so the loop
					// also sees that first match. The matcher keeps scanning the original string
					// while line is reassigned, so replacements never shift match positions.
					idMatcher.reset();
					while (idMatcher.find()) {
						String foundId = idMatcher.group();
						String corrected = correct(foundId, altId2PrimaryId);
						// All occurrences of the id are replaced at once. A repeated id is
						// therefore handled on its first match, and later matches find nothing
						// left to change.
						line = line.replaceAll(foundId, corrected);
					}
					if (!line.equals(origLine)) {
						System.out.println("orig      : "+origLine);
						System.out.println("corrected : "+line);
						numberCorrected++;
					}
				}
				
				// Every line is written, changed or not, so line count is preserved; line endings
				// become "\n".
				out.write(line+"\n");
			}
			System.out.println("########\nREPORT:\n Corrected: "+numberCorrected+" lines\n###########");
			
			in.close();
			out.close();
			
			// Copies the corrected content back over the original mapping file path.
			BufferedWriter outReplace = new BufferedWriter(new FileWriter(owlFilePath));
			BufferedReader inTemp = new BufferedReader(new FileReader(tempFile));
			while ((line = inTemp.readLine())!=null) {
				outReplace.write(line+"\n");
			}
			inTemp.close();
			outReplace.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/* Maps an alternative id to its primary id, keeping the original separator. */
	private static String correct(String foundId,
			HashMap<String, String> altId2PrimaryId) {
		
		// Lookups are always done in colon form. For example, HP_1234567 becomes HP:1234567, its
		// primary id is looked up, and the result is turned back to underscores.
		boolean doReplaceUnderscore = false;
		if (foundId.contains("_")) {
			foundId = foundId.replaceAll("_", ":");
			doReplaceUnderscore = true;
		}
		String corrected = foundId;
		// Ids not in the map, such as primary ids or ids unknown to both ontologies, are returned
		// unchanged.
		if (altId2PrimaryId.containsKey(foundId)) {
			corrected = altId2PrimaryId.get(foundId);
		}
		if (doReplaceUnderscore)
			corrected = corrected.replaceAll(":", "_");
		
		return corrected;
	}

	private static void putAltId2Primary(
			HashMap<String, String> altId2PrimaryId, Ontology ontology) {
		// Terms whose alternatives list is null are skipped. Each alternative id is keyed by its
		// toString form and mapped to the owning term's primary id string.
		for (Term t : ontology) {
			if (t.getAlternatives()==null) {
				continue;
			}
			for (TermID altId : t.getAlternatives()) {
				String altIdString = altId.toString();
				altId2PrimaryId.put(altIdString, t.getIDAsString());
			}
		}
	}

	/**
	 * Read or parse failures are wrapped in RuntimeException, which main does not catch, so a bad
	 * OBO file stops the run before the mapping file is touched. The result of doParse is printed.
	 */
	private static Ontology parseOnto(String hpoFilePath) {
		
		OBOParser oboParser = new OBOParser(hpoFilePath);
		try {
			System.out.println(oboParser.doParse());
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (OBOParserException e) {
			throw new RuntimeException(e);
		}
		TermContainer hpoTermContainer = new TermContainer(oboParser.getTermMap(), oboParser.getFormatVersion(), oboParser.getDate());
		return new Ontology(hpoTermContainer);
	}
	
	/**
	 * Returns null when the option is absent, which main treats as a usage error.
	 */
	public static String getOption(String option, CommandLine commandLine) {
		if (commandLine.hasOption(option)) {
			return commandLine.getOptionValue(option);
		} else {
			return null;
		}
	}
}
