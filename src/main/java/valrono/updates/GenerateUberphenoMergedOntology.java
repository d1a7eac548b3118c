/*
 * Command-line entry that reads the -i ontology path, turns on UberphenoUtil's manual-correction
 * switch and passes the path to UberphenoUtil.parseUberpheno.
 */
package valrono.updates;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import valrono.UberphenoUtil;

/**
 * Use this class to parse the Uberpheno ontology file with manual bug fixes enabled.
 * </br>
 * <strong>Parameters:</strong></br>
 *      -i &lt;input-ontology-file&gt;. The input ontology file name.
 * <br/><br/>
 *  <strong>Example Usage:</strong> </br> 
 *  java -cp .:*:lib/* valrono.updates.GenerateUberphenoMergedOntology -i data/uberpheno.obo 
 */
public class GenerateUberphenoMergedOntology {

	public static void main(String[] args) throws ParseException {
		CommandLineParser commandLineParser = new BasicParser();
		Options options = new Options();
		options.addOption("i", true, "input-ontology-file");  

		CommandLine commandLine = commandLineParser.parse(options, args); 
		
		// If -i is missing, getOption returns null and that null is passed on to parseUberpheno.
		String ontologyFilePath = getOption("i", commandLine);		
        
        // The switch is static state in UberphenoUtil and must be set before the parse call, which
        // comes next.
        UberphenoUtil.setDoManualBugFixes(true);
        UberphenoUtil.parseUberpheno(ontologyFilePath);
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
