/*
 * Loads the ontology through HPOutils and parses every line of seven fixed input files into a
 * ScoreDistributionResultContainer. It then counts results in a grid of term count by score bin
 * and writes the counts as an R script. The grid has one row per term count, from 1 to the largest
 * count seen. It has one column per 0.1-wide score bin starting at 0, so every row holds the same
 * number of values.
 */
package valrono.statistics.distributionresults;

import hpo.HPOutils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import ontologizer.go.Ontology;

public class ParseScoreDistribution {
	
	private Ontology graph;
	public static final String [] files= {
		"/home/jdoe/tmp/scoreDistRandomQuery1",
		"/home/jdoe/tmp/scoreDistRandomQuery2",
		"/home/jdoe/tmp/scoreDistRandomQuery3",
		"/home/jdoe/tmp/scoreDistRandomQuery4",
		"/home/jdoe/tmp/scoreDistRandomQuery5",
		"/home/jdoe/tmp/scoreDistRandomQuery6",
		"/home/jdoe/tmp/scoreDistRandomQuery7"
	};
	private ScoreDistributionResultContainer container;

	public static void main (String [] args) throws IOException{
		ParseScoreDistribution parser = new ParseScoreDistribution();
		HPOutils.setOboFile("/home/jdoe/workspace/omimizer/src/valrono/explorer/human-phenotype-onotology.obo");
		HPOutils.setMim2termFile("/home/jdoe/workspace/omimizer/src/valrono/explorer/omim2phenontolgy");
		HPOutils.parseOntoAndAssociation();
		// graph must be set before parseFile, because each line's identifiers are resolved through
		// it.
		parser.graph = HPOutils.hpo;
		
		parser.container = new ScoreDistributionResultContainer();
		for(String file:files){
			parser.parseFile(file);
		}
		System.out.println("done.\n\tparsed "+parser.container.getResults().size()+" results. ");
		System.out.println("\tmax score: "+parser.container.getMaxScore());
		System.out.println("\tmax number terms: "+parser.container.getMaxNumberTerms());
		
		double stepWithScore = 0.1;
		
		boolean firstRow = true;
		StringBuilder matrix = new StringBuilder("dat<-matrix(c(");
		StringBuilder xAxis = new StringBuilder("xaxis<-c(");
		StringBuilder yAxis = new StringBuilder("yaxis<-c(");
		
		// Term counts with no results still get a row, filled with zeros.
		for(int numTerms = 1;numTerms<=parser.container.getMaxNumberTerms();numTerms++){
			System.out.println("\twriting row: "+numTerms);
			xAxis.append(numTerms+",");
			// Bins are half-open, [minScore, minScore+0.1). The loop runs while the lower bound
			// does not exceed the maximum, so the top score lands in the last bin: a maximum of
			// 0.25 gives bins starting at 0, 0.1 and 0.2.
			for(double minScore = 0;minScore<=parser.container.getMaxScore();minScore+=stepWithScore){
				double maxScore = minScore+stepWithScore;
				String writeMe = parser.container.getResults(numTerms, minScore, maxScore).size()+",";
				matrix.append(writeMe);
				// Column labels are the bin lower bounds, collected only on the first row since
				// every row uses the same bins.
				if(firstRow)
					yAxis.append(minScore+",");
			}
			firstRow = false;
		}
		// Drops the trailing comma left by each list.
		matrix.deleteCharAt(matrix.length()-1);
		xAxis.deleteCharAt(xAxis.length()-1);
		yAxis.deleteCharAt(yAxis.length()-1);
		// nrow equals the number of rows written, and byrow=T fills the R matrix in the same
		// row-by-row order the counts were appended.
		matrix.append("),nrow="+parser.container.getMaxNumberTerms()+",byrow=T);");
		xAxis.append(");");
		yAxis.append(")");
		BufferedWriter out = new BufferedWriter (new FileWriter("/home/jdoe/tmp/scoreDistMatrix.R"));
		out.write(matrix.toString()+"\n");
		out.write(xAxis.toString()+"\n");
		out.write(yAxis.toString());
		out.close();
	}

	/**
	 * Passes each line to addResult; an IOException is rethrown unchecked, which stops the
	 * remaining files.
	 */
	private void parseFile(String file) {
		System.out.println("parsing file: "+file);
		try {
			BufferedReader in = new BufferedReader(new FileReader (file));
			String line = null;
			while((line = in.readLine()) != null){
				container.addResult(line, graph);
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
	}
}
