/*
 * Removes from an XP file every definition block that contains "union_of: ", and writes the result
 * back over the same file. Lines starting with "!" are dropped, and blank or whitespace-only lines
 * separate the blocks. Kept blocks are gathered in memory, each followed by one newline. The input
 * is closed before the file is reopened for writing, so the file is truncated only after it has
 * been fully read.
 */
package valrono.updates;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * 
 * Use this class to remove every definition (block separated by blank lines) that contains
 * a "union_of: " from the XP-file. The XP-file is overwritten with the result.
 * 
 * <br/><br/>
 *  <strong>Example Usage:</strong> </br> 
 *  java -cp .:*:lib/* valrono.updates.RemoveUnionXPs -xp data/xp_file.obo 
 */
public class RemoveUnionXPs {

	public static void main(String[] args) throws ParseException {
		
		// This is a substring test on the whole block, trailing space included, so it matches
		// "union_of: " anywhere in any line of a block.
		String unionOfString = "union_of: ";
		
		try {
			CommandLineParser commandLineParser = new BasicParser();
			Options options = new Options();
			options.addOption("xp", true, "XP-file where every definition that contains a union is removed!");

			Option help = new Option("h", "help", false, "print this (help-)message");
			options.addOption(help);
			
			CommandLine commandLine = commandLineParser.parse(options, args);
			HelpFormatter formatter = new HelpFormatter();

			if(commandLine.hasOption(help.getOpt()) || commandLine.hasOption(help.getLongOpt())){
				formatter.printHelp(RemoveUnionXPs.class.getSimpleName(), options);
				return;
			}
			
			String xpFilePath = getOption("xp", commandLine);
			if(xpFilePath == null) {
				String className = RemoveUnionXPs.class.getSimpleName();
				formatter.printHelp(className, options);
				throw new IllegalArgumentException();	
			}
			
	        File f = new File(xpFilePath);
			BufferedReader in = new BufferedReader(new FileReader(f));
			
			StringBuffer outString = new StringBuffer();
			// accumulate all lines of current definition block
			
			StringBuffer currentBlock = new StringBuffer();
			String line;
			while ((line = in.readLine()) != null) {
				
				if(line.startsWith("!")){
					continue;
				}
				
				// Consecutive blank lines produce empty blocks, and each of these is kept as a
				// single "\n"; two blank lines in a row therefore stay two blank lines.
				if(line.trim().equals("")) {
					String currentBlockString = currentBlock.toString();
					
					if (!currentBlockString.contains(unionOfString)) {
						// keep block only if it contains no union
						outString.append(currentBlockString + "\n");
					}
				
					// set new block:
					currentBlock = new StringBuffer();
				}
				else {
					currentBlock.append(line + "\n");
				}
			}
			// The block still open after the last line is checked too; if the file ended with a
			// blank line, this block is empty and adds one trailing "\n".
			String currentBlockString = currentBlock.toString();

			// keep last block only if it contains no union
			if (!currentBlockString.contains(unionOfString)) {
				outString.append(currentBlockString + "\n");
			}
			
			in.close();
			
			// FileWriter truncates the input file, which is why all the output was built before
			// this point.
			BufferedWriter out = new BufferedWriter(new FileWriter(f));			
			out.write(outString.toString());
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
