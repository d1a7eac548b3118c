/*
 * Reads every result file whose name begins with "task" from a fixed directory, turns its labelled
 * lines into scored query records, and prints the scores grouped by query size. The ontology is
 * parsed into the static graph first, because getTermsFromLine resolves each matched identifier
 * through it. While a file is read, the latest "reduced list:", "random list:" and "entry :" lines
 * are remembered. Each later "best score" line is stored in ScoreStatistics with the list and
 * entry seen last, so those lines must come before the score they belong to.
 */
package valrono.statistics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ontologizer.go.OBOParser;
import ontologizer.go.OBOParserException;
import ontologizer.go.Ontology;
import ontologizer.go.Term;
import ontologizer.go.TermContainer;

public class ParseResults {
	static final String oboFile = "/home/jdoe/workspace/omimizer/src/valrono/explorer/human-phenotype-onotology.obo";
	static final String mim2termFile = "/home/jdoe/workspace/omimizer/src/valrono/explorer/omim2phenontolgy";
	private static Ontology graph;
	/**
	 * Matches the MG: prefix followed by exactly seven digits; each match is looked up in graph.
	 */
	static final Pattern termID = Pattern.compile("(MG:\\d{7})");

	public static void main(String [] args) throws IOException{
		/* parse ontology*/
		OBOParser oboParser = new OBOParser (oboFile);
		try {
			oboParser.doParse();
		} catch (OBOParserException e) {
			// Wrapped unchecked so that main only declares IOException.
			throw new RuntimeException(e);
		}
		TermContainer termContainer = 
				new TermContainer(oboParser.getTermMap(), oboParser.getFormatVersion(), oboParser.getDate());
		graph = new Ontology(termContainer);
		
		File dir = new File("/home/jdoe/project/omimizer/scoreStatistics/");
		// listFiles returns null when the path is not a readable directory; nothing is then parsed
		// or printed.
		File [] files = dir.listFiles();
		ScoreStatistics statistics = new ScoreStatistics();
		if(files != null){
			for(File file:files){
				if(!file.getName().startsWith("task"))
					continue;
				System.out.println("parsing file: "+file.getName());
				BufferedReader in = new BufferedReader (new FileReader(file));
				String line = null;
				// Reset for each file, so a score line that comes before any list line is stored
				// with an empty term list and a null entry.
				ArrayList<Term> actualQueryTermsAll = new ArrayList<Term>();
				String actualEntry = null;
						
				ArrayList<Term> actualQueryTermsRandom = new ArrayList<Term>();
				
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if(line.startsWith("reduced list:")){
						actualQueryTermsAll = getTermsFromLine (line);
						if(actualQueryTermsAll.size() == 20)
							System.out.println(line);
					}else if(line.startsWith("random list:")){
						actualQueryTermsRandom = getTermsFromLine (line);
						if(actualQueryTermsRandom.size() == 20)
							System.out.println(line);
					}else if(line.startsWith("entry :")){
						// Only the label is removed, so the leading space stays: "entry : 123" is
						// stored as " 123".
						actualEntry = line.replaceAll("entry :", "");
					}else if(line.startsWith("best score random:")){
						double score = Double.parseDouble(line.replaceAll("best score random: ", ""));
						// The true flag files this score under the random list, and the real score
						// below uses the reduced list.
						statistics.addResult(score, actualEntry, actualQueryTermsRandom, true);
					}else if(line.startsWith("best score real:")){
						double score = Double.parseDouble(line.replaceAll("best score real: ", ""));
						statistics.addResult(score, actualEntry, actualQueryTermsAll, false);
					}
				}
					
				in.close();
			}
			ArrayList<Integer>numQueryTermsRange = statistics.getNumberOfTermsValues();
			for(int numQueryTerms:numQueryTermsRange){
				ArrayList<Double> scoresRandom = statistics.getScores(numQueryTerms, true);
				ArrayList<Double> scoresReal = statistics.getScores(numQueryTerms, false);
				System.out.println("num:"+numQueryTerms);
				// Caps the random output at the first ten scores: 25 scores print 10, and 4 scores
				// print all 4.
				int max = scoresRandom.size() > 10?10:scoresRandom.size();
				System.out.println("random:"+scoresRandom.subList(0, max));
				System.out.println("real:"+scoresReal);
			}
		}
		
	}

	/**
	 * Returns the terms in the order they appear, keeping duplicates; it needs graph to be set by
	 * main first.
	 */
	private static ArrayList<Term> getTermsFromLine(String line) {
		ArrayList<Term> ret = new ArrayList<Term>();
		Matcher matcher = termID.matcher(line);
		while (matcher.find()) {
			ret.add(graph.getTerm(matcher.group()));
		}
		return ret;
	}
}
