/*
 * Reads a tab-separated gene position file, skipping lines that start with '#', and turns each row
 * (gene id, symbol, chromosome, start, end) into a Gene holding one Position. Genes are merged by
 * id in a static map inside GeneFactory, so repeated rows for one gene widen or add positions
 * instead of adding genes. The merged genes are then sorted by id and written out, one line per
 * position. The static maps and sets are never cleared, so a second call to convert in the same
 * JVM also writes the genes from earlier calls.
 */
package valrono.utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Pattern;

public class ConvertUCSCgenePositionFile {

	/**
	 * Holds every gene parsed so far, keyed by gene id, as static state shared by all calls to
	 * convert.
	 */
	private static class GeneFactory {
		private final static HashMap<Integer,Gene> allGenes=new HashMap<Integer, Gene>();
		

		public static HashSet<String> errorMessages=new HashSet<String>();
		
		/**
		 * The first gene seen for an id is stored as it is; a later gene with the same id only
		 * adds its single position to the stored gene.
		 */
		public static void addOrModGene(Gene gene){
			int id=gene.geneId;
			if(allGenes.containsKey(id)){
				Gene presentGene = allGenes.get(id);
				// Genes built by processFromLine always carry exactly one position, so only a gene
				// built elsewhere can fail this check.
				if(gene.positions.size()!=1)
					throw new IllegalArgumentException("Error here with gene "+gene);
				presentGene.processNewPositionInformation(gene.positions.get(0));
			}else{
				allGenes.put(id, gene);
			}
		}
	}
	
	private static class Gene implements Comparable<Gene> {
		private final static Pattern pat=Pattern.compile("\t");
		
		public static HashSet<String> unparsableChromosomes=new HashSet<String>();
		private int geneId;
		private String geneSymbol;
		private ArrayList<Position> positions=new ArrayList<Position>();
		
		public Gene(int geneId, String geneSymbol, Position position){
			this.geneId=geneId;
			this.geneSymbol=geneSymbol;
			this.positions.add(position);
		}
		
		/**
		 * The chromosome is checked before locus, start and end are read, so rows on rejected
		 * chromosomes are dropped without parsing their numbers.
		 */
		public static void processFromLine(String line){
			String[] splitted=pat.split(line);
			
			int geneId=Integer.parseInt(splitted[0]);
			String geneSymbol=splitted[1];
			String chromosome=parseChromosome(splitted[2]);
			
			if(chromosome==null) return;
			
			String locus=parseLocus(splitted[2]);
			int start=Integer.parseInt(splitted[3]);
			int end=Integer.parseInt(splitted[4]);
			
			Position position = new Position(chromosome,start,end, locus);
			Gene g=new Gene(geneId,geneSymbol,position);
			
			GeneFactory.addOrModGene(g);
		}

		/**
		 * With "chr6_cox_hap1", removing "chr" gives "6_cox_hap1" and the lazy match removes "6_",
		 * leaving "cox_hap1"; a name with no underscore gets "def".
		 */
		private static String parseLocus(String chromosomeString_in) {
			String locus="def";
			if(chromosomeString_in.contains("_")){
				locus=chromosomeString_in.replaceFirst("chr", "");
				locus=locus.replaceFirst(".+?_", "");
				
				return locus;
			}
			
			return locus;
		}

		/**
		 * With "chr6_cox_hap1", the result is "6": the "chr" prefix and everything from the first
		 * underscore on are removed.
		 */
		private static String parseChromosome(String chromosomeString_in){
			String chromosomeString=chromosomeString_in.replaceFirst("chr", "");
			chromosomeString=chromosomeString.replaceAll("_.*", "");
			
			try{
				// only checks that the chromosome is numeric
				Integer.parseInt(chromosomeString);
			}catch(NumberFormatException e){
				System.out.println("caught number format exception on "+chromosomeString);
				// X, Y and "X|Y" are kept even though they are not numeric, although the exception
				// message above is still printed for them; any other non-numeric name is recorded
				// and causes the row to be skipped.
				if(!chromosomeString.equals("X") && !chromosomeString.equals("Y") && !chromosomeString.equals("X|Y")){
					unparsableChromosomes.add(chromosomeString);
					return null;
				}else{
					return chromosomeString;
				}
			}
			
			
			return chromosomeString;
		}

		
		
		@Override
		public int compareTo(Gene o) {
			return this.geneId-o.geneId;
		}

		/**
		 * A position on the same chromosome and locus widens the stored span: stored 100–200 and
		 * new 150–300 become 100–300. A position with a new chromosome or locus is appended, so
		 * each chromosome and locus pair appears at most once.
		 */
		public void processNewPositionInformation(Position newPosition) {
			// check if chromosome name present
			boolean positionHasBeenProcessed=false;
			for(Position p : this.positions){
				if(p.chromosome.equals(newPosition.chromosome) && p.locus.equals(newPosition.locus)){
					// may be a new starting point
					if(newPosition.start<p.start)
						p.start=newPosition.start;
					
					// may a new end point
					if(newPosition.end>p.end)
						p.end=newPosition.end;
					
					positionHasBeenProcessed=true;
				}
			}
			
			// if we did not process the new position, add it to the current list of positions
			if(!positionHasBeenProcessed){
				this.positions.add(newPosition);
			}
		}

		@Override
		public String toString(){
			StringBuilder builder = new StringBuilder();
			
			for(Position p : positions){
				builder.append("\n");
				builder.append(geneId);
				builder.append("\t");
				builder.append(geneSymbol);
				builder.append("\t");
				builder.append(p.toString());
			}
			
			return builder.toString();
		}
	}

	private static class Position {
		private String chromosome;
		private String locus;
		private int start;
		private int end;
		
		public Position(String chrom, int start, int end, String locus){
			this.chromosome=chrom; this.start=start; this.end=end; this.locus=locus;
		}
		
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append(chromosome);
			builder.append("\t");
			builder.append(start);
			builder.append("\t");
			builder.append(end);
			builder.append("\t");
			builder.append(locus);
			return builder.toString();
		}
	}
	
	public static void main(String[] args){
		String inFileHg="/Users/exampleuser/Documents/workspace_kepler/cnvanalyzer/src/main/backups/genome builds/hg18.txt_backup";
		String outFileHg="/Users/exampleuser/Documents/workspace_kepler/cnvanalyzer/src/main/resources/new_human_genes18.txt";
		convert(inFileHg, outFileHg);
	}

	/**
	 * The whole input is parsed and merged before any output is written, because a gene's
	 * positions can come from rows anywhere in the file.
	 */
	private static void convert(String inFileHg, String outFileHg) {
		
		// convert gene map position file from ucsc
		// input columns: GeneID, Symbol, Chr, Start, End

		try (BufferedReader in=new BufferedReader(new FileReader(inFileHg))) {
			String line=null;
			while((line=in.readLine())!=null){
				if(line.startsWith("#"))
					continue;
				
				Gene.processFromLine(line);
			}
			
			System.out.println("unparsable chromosomes: ");
			for(String c : Gene.unparsableChromosomes){
				System.out.println("  - "+c);
			}
			System.out.println("error messages: ");
			for(String c : GeneFactory.errorMessages){
				System.out.println("  - "+c);
			}
			
			
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		// write out new file
		try {
			BufferedWriter out=new BufferedWriter(new FileWriter(outFileHg));
			out.write("#EntrzeId<tab>GeneSymbol<tab>Chromosome<tab>Start<tab>End<tab>");
			
			// Sorting uses Gene.compareTo, so the output is in ascending gene id order.
			ArrayList<Gene> allGenes = new ArrayList<Gene>(GeneFactory.allGenes.values());
			Collections.sort(allGenes);
			
			for(Gene g : allGenes){
				out.write(g.toString());
			}
			
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

}
