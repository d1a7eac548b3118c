/*
 * Reads the gene_info table to collect genes of taxon 9606 whose type is neither "unknown" nor
 * "pseudo", then scans gene2accession to give each of them a chromosome and a start and end
 * position, and writes the result as tab-separated lines. The two passes share the entrez2gene
 * map: the first pass fills it with ID, symbol and chromosome, and the second reads and updates
 * those same Gene objects. A gene is written only if an accession line is found on a reference
 * primary assembly, with start and end free of '-', and its chromosome resolves to 1–22, X or Y.
 */
package valrono.utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Parses the NCBI "gene_info" and "gene2accession" files and extracts, for all human genes that are
 * neither of type "unknown" nor "pseudo", the chromosome and the start and end position on the
 * reference primary assembly.
 * 
 * The output is a tab-separated list of all these human genes and their positions.
 */
public class GetAllHumanGenesAndPosition {
	static String geneInfoFile 		= "/Users/exampleuser/Documents/projects/phenexplorer_data/gene_info"; 
	static String geneAccessionFile	= "/Users/exampleuser/Downloads/gene2accession";
	
	public static void main(String[] args) throws IOException {
		String line = null;
		// Set once a gene is stored; the first non-9606 line after that ends the scan, so every
		// 9606 row must sit in one contiguous block of the file.
		boolean sawHuman = false;
		HashMap<Integer, Gene> entrez2gene = new HashMap<>();
		
		// Tallies every 9606 row by gene type, including the excluded types, only for the printed
		// summary.
		HashMap<String, Integer> type2count = new HashMap<>();
		
		/* parse gene_info file */
		BufferedReader in = new BufferedReader(new FileReader(geneInfoFile));
		while ((line = in.readLine()) != null) {
			if (!line.startsWith("9606\t")) {
				if (sawHuman) {
					break;
				}
				
				continue;
			}
			
			String[] lineElements 	= line.split("\t");
			// Columns used: 1 is the gene ID, 2 the symbol (upper-cased so symbols compare
			// uniformly), 6 the chromosome and 9 the gene type.
			int entrezId 			= Integer.parseInt(lineElements[1]);
			String symbol 			= lineElements[2].toUpperCase();
			String chromosome 		= lineElements[6];
			String typeOfGene		= lineElements[9];
			
			int count = 0;
			if (type2count.containsKey(typeOfGene)) {
				count = type2count.get(typeOfGene);
			}
			
			count++;
			
			type2count.put(typeOfGene, count);
			
			if (typeOfGene.equals("unknown") || typeOfGene.equals("pseudo")) {
				continue;
			}
			
			Gene g = new Gene();
			g.entrezId 		= entrezId;
			g.geneSymbol 	= symbol;
			g.chromosome 	= chromosome;
			
			entrez2gene.put(entrezId, g);
			sawHuman = true;
		}
		
		System.out.println("summary of gene_info-file");
		for (String type : type2count.keySet()) {
			System.out.println("  " + type + ": " + type2count.get(type));
		}
		System.out.println("entrez2gene size: " + entrez2gene.size());
		
		in.close();
		
		// Allowed chromosome names are "1" to "22", "X" and "Y"; the set gives constant-time
		// membership checks below.
		ArrayList<String> validChromosomesAL = new ArrayList<String>(24);
		for (int i = 1; i <= 22; i++) {
			validChromosomesAL.add("" + i);
		}
		validChromosomesAL.add("X");
		validChromosomesAL.add("Y");
		
		HashSet<String> validChromosomesHS = new HashSet<>(24);
		validChromosomesHS.addAll(validChromosomesAL);
		
		/* parse gene2accession file */
		in = new BufferedReader(new FileReader(new File(geneAccessionFile))); 
		line = null;
		
		// All fields below are read by fixed column index, so any change to this header line stops
		// the program with exit status 1.
		String headerLine = in.readLine();
		
		if(!headerLine.equals("#Format: tax_id GeneID status RNA_nucleotide_accession.version RNA_nucleotide_gi protein_accession.version protein_gi genomic_nucleotide_accession.version genomic_nucleotide_gi start_position_on_the_genomic_accession end_position_on_the_genomic_accession orientation assembly (tab is used as a separator, pound sign - start of a comment)")) {
			System.err.println("\n\nSomething changed in the format-declaring first line of gene2accession-file!!!\n\n");
			System.exit(1);
		}
		
		// Holds genes that already have a position; a gene found here skips later accession lines,
		// so the first qualifying line for each gene wins.
		HashMap<Integer, Gene> id2gene = new HashMap<>();
		
		while ((line = in.readLine()) != null) {
			boolean verbose = false;
			
			if (!line.startsWith("9606\t")) {
				continue;
			}
			
			
			// Debug tracing for lines with this prefix; the prefix also matches any gene ID that
			// begins with these digits.
			if (line.startsWith("9606\t28830")) {
				verbose = true;
				if (verbose) {
					System.out.println("parsing line: " + line);
				}
			}
			
			String[] splittedLine 	= line.split("\t");
			String entrezIdString	= splittedLine[1];
			int entrezId 			= Integer.parseInt(entrezIdString);
			
			if (id2gene.containsKey(entrezId)) {
				if (verbose) {
					System.out.println("already contained");
				}
				continue;
			}
			
			if (!entrez2gene.containsKey(entrezId)) {
				if (verbose) {
					System.out.println("geneid2gene didn't contain this");
				}
				
				continue;
			}
			// Column 12 is the assembly name; upper-casing makes both substring checks
			// case-insensitive.
			String assembly 	= splittedLine[12].toUpperCase();
			
			/* check whether reference genome assembly is valid */
			if (!(assembly.contains("REFERENCE") && assembly.contains("PRIMARY ASSEMBLY"))) {
				if (verbose) {
					System.out.println("not reference assembly");
				}
				continue;
			}
			
			/* check whether the positional information is complete (no '-' in start or end position) */ 
			if (!(!splittedLine[9].contains("-") && !splittedLine[10].contains("-"))) {
				if (verbose) {
					System.out.println("position invalid (contained -)");
				}
				continue;
			}
			
			Gene g = entrez2gene.get(entrezId);
			
			/* X|Y is treated as X, "|Un" parts are dropped, other multiple locations are skipped */
			String chromosome = g.chromosome;
			
			// For example, "X|Y" becomes "X", "7|Un" becomes "7", "Un" alone is dropped, "1|2" is
			// reported and skipped, and a value such as "MT" fails the set check.
			if (chromosome.equals("Un")) {
				continue;
			}
			
			if (chromosome.equals("X|Y")) {
				chromosome = "X";
			}
			
			if (chromosome.contains("|Un")) {
				chromosome = chromosome.replace("|Un", "");
			}
			
			if (chromosome.contains("|")) {
				System.out.println("    --- problem chromosome!! " + chromosome);
				continue;
			}
			
			if (!validChromosomesHS.contains(chromosome)) {
				continue;
			}
			
			/* set last information not yet set */
			int startPos	 	= Integer.parseInt(splittedLine[9]);
			int endPos			= Integer.parseInt(splittedLine[10]);
			// Writing back the normalized chromosome updates the Gene object shared with
			// entrez2gene.
			g.chromosome		= chromosome;
			g.start 			= startPos;
			g.end				= endPos;
			
			if (verbose) {
				System.out.println("OINK: " + entrezIdString + " -> " + g);
			}
			
			System.out.println(g);
			
			id2gene.put(entrezId, g);
		}
		
		in.close();
		
		/* write out stuff */
		try {
			// Lines follow HashMap iteration order, not input order, and the file has no header
			// row.
			BufferedWriter out = new BufferedWriter(new FileWriter("/Users/exampleuser/Documents/workspace/CNVanalyser/data/human_genes.txt"));
			
			for (int id : id2gene.keySet()) {
				out.write(id2gene.get(id) + "\n");
			}
			
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Mutable record for one gene; toString yields the output line, and start and end stay 0 until
	 * a qualifying accession line sets them.
	 */
	private static class Gene {
		public int entrezId;
		public String geneSymbol;
		public String chromosome;
		public int start;
		public int end;
		
		@Override
		public String toString() {
			return entrezId + "\t" + geneSymbol + "\t" + chromosome + "\t" + start + "\t" + end;
		}
	}
}
