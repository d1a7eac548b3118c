/*
 * Copies an XP file line by line into a sibling file with the suffix "_corrected", replacing
 * alternative term ids with primary ids taken from an ontology. The ontology given by -o is parsed
 * first. The ID prefix of its root term is used to build a regular expression that finds a "front
 * id ! name" shape on each line. Lines that don't match, or whose id is unknown or already
 * primary, are copied unchanged. Lines with an alternative id are rebuilt from the primary id and
 * term name and counted in the final report.
 */
package valrono.updates;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ontologizer.go.OBOParser;
import ontologizer.go.OBOParserException;
import ontologizer.go.Ontology;
import ontologizer.go.Term;
import ontologizer.go.TermContainer;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * 
 * Use this filter to replace alternative term-ids in the XP-file (handed over via -xp)
 * by the primary ids of the ontology (handed over via -o). The result is written
 * to a file with the suffix "_corrected" next to the XP-file.
 * 
 * <br/><br/>
 *  <strong>Example Usage:</strong> </br> 
 *  java -cp .:*:lib/* valrono.updates.MapAltToPrimaryId -xp data/xp_file.obo -o data/ontology.obo 
 */
public class MapAltToPrimaryId {

	public static void main(String[] args) throws ParseException {
		
		try {
			CommandLineParser commandLineParser = new BasicParser();
			Options options = new Options();
			options.addOption("xp", true, "XP-file where 'intersection_of: qualifier PATO:0000460 ! abnormal' is added to every term.");
			options.addOption("o", true, "The corresponding ontology, where the mapping from alternative-ids to primary ids is extracted from.");
			Option help = new Option("h", "help", false, "print this (help-)message");
			options.addOption(help);
			
			CommandLine commandLine = commandLineParser.parse(options, args);
			HelpFormatter formatter = new HelpFormatter();

			// A help request prints usage and returns without touching any file.
			if(commandLine.hasOption(help.getOpt()) || commandLine.hasOption(help.getLongOpt())){
				formatter.printHelp(MapAltToPrimaryId.class.getSimpleName(), options);
				return;
			}
			
			String xpFilePath = getOption("xp", commandLine);
			if(xpFilePath == null) {
				String className = MapAltToPrimaryId.class.getSimpleName();
				formatter.printHelp(className, options);
				// A missing -xp or -o prints usage and then ends the run with
				// IllegalArgumentException.
				throw new IllegalArgumentException();	
			}
			
			String ontologyFilePath = getOption("o", commandLine);
			if(ontologyFilePath == null) {
				String className = MapAltToPrimaryId.class.getSimpleName();
				formatter.printHelp(className, options);
				throw new IllegalArgumentException();	
			}
			
			OBOParser oboParser = new OBOParser(ontologyFilePath);
			try {
				System.out.println(oboParser.doParse());
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (OBOParserException e) {
				throw new RuntimeException(e);
			}
			TermContainer termContainer = new TermContainer(oboParser.getTermMap(), oboParser.getFormatVersion(), oboParser.getDate());
			
			Ontology ontology = new Ontology(termContainer);
			
			// Only ids with the root term's prefix are recognised; ids with any other prefix leave
			// the line unmatched, so it is copied as is.
			String prefix = ontology.getRootTerm().getID().getPrefix().toString();
			
			// group.0 = line, group.1= everything before term id
			// group.2 = term-id, group.3 = everything thereafter
			Pattern getIdPattern = Pattern.compile("^(.+?)\\s+(" + prefix + ":\\d+)\\s+!\\s+(.+)$");
	        
			File tempCorrected = File.createTempFile("xp_corrected", "obo");
			tempCorrected.deleteOnExit();
			
	        File f = new File(xpFilePath);
			BufferedReader in = new BufferedReader(new FileReader(f));			
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(f.getAbsolutePath()+"_corrected")));
			
			int numberCorrected = 0;
			String line;
			while ((line = in.readLine()) != null) {
				
				// Comment lines starting with "!" are dropped from the output, not copied.
				if(line.startsWith("!")){
					continue;
				}
				
				Matcher idMatcher = getIdPattern.matcher(line);
				if(!idMatcher.find()){
					out.write(line+"\n");
					continue;
				}
				
				String frontPartOfLine = idMatcher.group(1);
				String termId = idMatcher.group(2);
				
				// Resolves both primary and alternative ids to the term, and gives null for an id
				// the ontology doesn't know.
				Term term = ontology.getTermIncludingAlternatives(termId);
				if(term == null){
					System.err.println("Completely mysterious line: " + line);
					out.write(line+"\n");
					continue;
				}
				
				// The id is primary exactly when it equals the resolved term's own id.
				if(term.getIDAsString().equals(termId)){
					// this is a primary id => write line out without further fiddling with it:
					out.write(line+"\n");
				}else{
					// now make sure, that the term-name matches with the id! Reset name according to term id!
					out.write(frontPartOfLine + " " + term.getIDAsString() + " ! " + term.getName() + "\n");
					numberCorrected++;
				}
			}
			System.out.println("########\nREPORT:\n Corrected: " + numberCorrected+" definitions\n###########");

			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Get the option value if the option was actually defined, <code>"-" + option </code>
	 * 
	 * @param option
	 * @param commandLine
	 * @return
	 */
	public static String getOption(String option, CommandLine commandLine) {
		if (commandLine.hasOption(option)) {
			return commandLine.getOptionValue(option);
		}
		return null;
	}
	
}
