/*
 * Rewrites a cross-product OBO file in place so that each [Term] stanza that has intersection_of
 * lines also gets the line "intersection_of: qualifier PATO:0000460 ! abnormal". main reads the
 * -xp path, splits the file into stanzas at blank lines, and asks haveToAppend about each stanza
 * before adding it to an in-memory buffer. The whole buffer then overwrites the same file. Lines
 * starting with "!" are dropped from the output entirely.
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

public class AddAbnormalTagsToXp {

	public static void main(String[] args) throws ParseException {
		try {
			CommandLineParser commandLineParser = new BasicParser();
		    Options options = new Options();
		    options.addOption("xp", true, "XP-file where 'intersection_of: qualifier PATO:0000460 ! abnormal' is added to every term.");
		    Option help = new Option("h", "help", false,"print this (help-)message");
		    options.addOption(help);
		    
		    CommandLine commandLine = commandLineParser.parse(options, args);
		    HelpFormatter formatter = new HelpFormatter();
		    if (commandLine.hasOption(help.getOpt()) || commandLine.hasOption(help.getLongOpt())) {
		    	formatter.printHelp(AddAbnormalTagsToXp.class.getSimpleName(), options);
		    	return;
		    }
		    
		    String xpFilePath = getOption("xp", commandLine);
		    if (xpFilePath==null) {
		    	String className = AddAbnormalTagsToXp.class.getSimpleName();
				formatter.printHelp(className, options);
				// A missing -xp option prints the usage text and then aborts with an unchecked
				// exception, so a null path is never opened.
				throw new IllegalArgumentException();
		    }
			File f = new File(xpFilePath);
			
			// All output is held in memory and the reader is closed before the file is reopened,
			// because FileWriter truncates the very file being read.
			BufferedReader in = new BufferedReader(new FileReader(f));
			String line;
			StringBuffer outString = new StringBuffer();
			StringBuffer currentBlock = new StringBuffer();
			while ( (line = in.readLine())!=null) {
				
				if (line.startsWith("!"))
					continue;
				
				// an empty line closes the current stanza
				if (line.trim().equals("")) {
					// The qualifier goes at the end of the stanza, before the separating newline.
					// An empty buffer still emits one newline, so runs of blank lines are kept.
					if (haveToAppend(currentBlock)) {
						currentBlock.append("intersection_of: qualifier PATO:0000460 ! abnormal\n");
					}
					outString.append(currentBlock.toString()+"\n");
					currentBlock = new StringBuffer();
					continue;
				}
				
				currentBlock.append(line+"\n");
			}
			// The last stanza usually has no trailing blank line, so it is checked once more after
			// the loop.
			if (haveToAppend(currentBlock)) {
				currentBlock.append("intersection_of: qualifier PATO:0000460 ! abnormal\n");
			}
			outString.append(currentBlock+"\n");
			
			in.close();
			
			BufferedWriter out = new BufferedWriter(new FileWriter(f));
			out.write(outString.toString());
			out.close();
		
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for a [Term] stanza that has some intersection_of line but not yet this
	 * qualifier, so running the tool again adds no duplicates. A stanza with only is_a lines, or
	 * one without [Term], is left unchanged.
	 */
	private static boolean haveToAppend(StringBuffer currentBlock) {
		String s = currentBlock.toString();
		if (s.contains("[Term]") && s.contains("intersection_of: ") 
				&& ! (s.contains("intersection_of: qualifier PATO:0000460")))
			return true;
		else
			return false;
	}

	private static void appendAbnormalTagToCurrentTerm(StringBuffer out, String currentTerm, boolean containsIntersectionTag) throws IOException {
		if (currentTerm==null)
			return;
		
			out.append(currentTerm);
			if (containsIntersectionTag && (!currentTerm.contains("intersection_of: qualifier PATO:0000460 ! abnormal")))
				out.append("intersection_of: qualifier PATO:0000460 ! abnormal\n");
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
