/*
 * Looks up a definition on a web search page for each term of the organ-abnormality subgraph that
 * has none, and appends the results to a tab-separated file. The HPO data must be parsed first,
 * because both the skip list and the main loop read that subgraph. Terms already in the output
 * file are skipped, so a rerun resumes where the last run stopped. Each term gets a header line,
 * followed by one tab-indented line per snippet found.
 */
package valrono.definitions;

import hpo.HPOutils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ontologizer.go.Term;

public class FindHPODefsFromWeb {

	private static String omimontologyPath = "/Users/jdoe/Documents/workspace/omimontology/";
	static HashSet<Term> termsAlreadyInFile = new HashSet<Term>();

	public static void main(String[] args) throws IOException {
		
		String oboFile = omimontologyPath+"human-phenotype-ontology.obo";
		String mim2termFile = omimontologyPath+"phenotype_annotation.omim";
		String ncbidataPath =
				"/Users/jdoe/Data/ncbidata/";

		HPOutils.setOboFile(oboFile);
		HPOutils.setMim2termFile(mim2termFile);
		HPOutils.setBioDataPath(ncbidataPath);
		HPOutils.parseOntoAndAssociation();
		
		// go over all everything in the organ abnormality subccategory and check if something is found
		Pattern pattern = Pattern.compile("<li>(.+?)<br>+");

		String outFile = "/Users/jdoe/Documents/newHPOdefinitions.tsv";
		// This must run after parsing, because it looks IDs up in the subgraph; the writer then
		// appends, so earlier results are kept.
		getTermsAlreadyProcessed(outFile);
		BufferedWriter out = new BufferedWriter(new FileWriter(outFile,true));
		
		for (Term t : HPOutils.organAbnormalitySubgraph)
		{
			if (t.getDefinition() == null)
			{
				if (!termsAlreadyInFile.contains(t))
				{
					String name = t.getName().trim();
					// Runs of whitespace collapse to one space before encoding, so "Abnormal
					// heart" becomes "Abnormal+heart".
					name = URLEncoder.encode(name.replaceAll("\\s+"," "), "UTF-8");
					URL url = new URL(
							"http://www.google.de/search?hl=en&sourceid=chrome&q=define%3A"+name);

					URLConnection myConn = null;
					myConn = url.openConnection();
					myConn.setRequestProperty("User-Agent",
							"Mozilla/3.0 (compatible; MSIE 5.0; Windows 98; DigExt)");

					BufferedReader br = new BufferedReader(new InputStreamReader(
							myConn.getInputStream()));
					StringBuffer all = new StringBuffer();
					String line;
					while ((line = br.readLine()) != null)
					{
						all.append(line);
					}
					br.close(); 

					String htmlCode = all.toString();
					// readLine drops line breaks, so the page is one long line, and the greedy
					// match removes everything up to the last list opening tag.
					htmlCode = htmlCode.replaceAll(".+<ul type=\"disc\" class=std>","");
					Matcher matcher = pattern.matcher(htmlCode);
					
					System.out.println("________________________");
					System.out.println(t.getName());
					StringBuffer matchesBuffer = new StringBuffer();
					boolean foundSomething = false;
					// Each match is the shortest text between an li tag and the next br tag.
					while (matcher.find())
					{
						matchesBuffer.append("\t"+matcher.group(1).trim()+"\n");
						foundSomething = true;
					}
					// The header is written even when nothing matched, so the term still counts as
					// processed on the next run.
					out.write(""+t.getIDAsString()+" | "+t.getName()+"\t\n");
					
					if (foundSomething)
						out.write(matchesBuffer.toString().replaceAll("<.+?>", "")); // discard html formatting
					out.flush();
					// take a nap 
					try {
						// The code pauses three seconds after each fetched term; skipped terms
						// don't wait.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
		out.close();

	}

	private static void getTermsAlreadyProcessed(String outFile) throws IOException
	{
		// nothing processed yet on the first run
		if (!new File(outFile).exists())
			return;
		BufferedReader in = new BufferedReader(new FileReader(outFile));
		String line =null;
		while ((line = in.readLine()) != null)
		{
			// A header such as "HP:0001234 | name" splits into the ID and the name; snippet lines
			// start with a tab, so they are ignored.
			String[] elements = line.split("\\|");
			if (elements[0].startsWith("HP:"))
			{	
				String termIdStr = elements[0].trim();
				Term t = HPOutils.organAbnormalitySubgraph.getTerm(termIdStr);
				termsAlreadyInFile.add(t);
			}
		}
		in.close();
	}
}
