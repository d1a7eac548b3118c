/*
 * Builds a map from dbSNP ID to minor allele frequency from the VCF files in the ESP folder, then
 * turns each listed variant VCF into a tab-separated table beside it. For every data line, the ID
 * column is looked up in that map, the first sample column's genotype gives the zygosity, and each
 * EFFECT/HGVS pair in the INFO column becomes its own row. The map must be complete before any
 * input file is read.
 */
package valrono.ngs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GenerateCSV {

	/**
	 * Captures the last comma-separated MAF value, and needs a semicolon before MAF: for
	 * ;MAF=0.1,0.2,0.3; the lazy part grows until only 0.3 is left before the closing semicolon.
	 */
	static final Pattern pattern = Pattern.compile(";MAF=.+?,([\\d\\.]+);");
	/**
	 * Each match gives one effect and its HGVS text, and find runs in a loop, so one INFO field
	 * can yield several output rows.
	 */
	final static Pattern patternEffect = Pattern.compile("EFFECT=(.+?);HGVS=(.+?);");

	public static void main(String[] args) {

		// parse the ESP frequency data
		HashMap<String, Double> rsId2freq = parseESPData("/Users/jdoe/Data/ESP");

		String[] filesToDo = {
			"/Users/jdoe/Dropbox/CNV-seminar/vcf/female_p.E1105X_9999_filtered_NSHL.vcf",
			"/Users/jdoe/Dropbox/CNV-seminar/vcf/male_p.Q3492X_9999_filtered_NSHL.vcf"
		};

		for (String vcfFile : filesToDo) {
			File f = new File(vcfFile);
			try {
				BufferedWriter out = new BufferedWriter(new FileWriter(vcfFile + ".txt"));
				out.write("#Chromosome" + "\t" +
						"Position" + "\t" +
						"Reference Allele" + "\t" +
						"Alternative Allele" + "\t" +
						"dbSNP-ID" + "\t" +
						"SNP-Frequency" + "\t" +
						"Type of effect" + "\t" +
						"Affected Gene" + "\t" +
						"Zygosity" + "\t" +
				"Effect on transcript(s)" + "\n");
				BufferedReader in = new BufferedReader(new FileReader(f));
				String line = null;
				while((line = in.readLine()) != null)
				{
					if(line.startsWith("#"))
					{
						continue;
					}
					String split[] = line.split("\t");
					String rsId = split[2];
					// -1 marks a variant whose ID is not in the ESP map, which includes ".", and
					// it is printed as -1.000.
					double freq = -1;
					if(rsId2freq.containsKey(rsId))
					{
						freq = rsId2freq.get(rsId);
					}

					/**
					 * Show vcf-infos
					 */
					String chromosome = split[0];
					String position = split[1];
					String ref = split[3];
					String alt = split[4];

					String freqString = String.format("%.3f", freq);


					String effect = "";
					String hgvs = "";
					Matcher mEffect = patternEffect.matcher(split[7]);

					/**
					 * Sample-Column has proper Zygosity : this is used 
					 */

					String zygosity = "unknown";
					// Only genotypes written exactly as 0/1 or 1/1 followed by a colon are
					// classified; anything else, such as a phased 0|1, stays unknown.
					if(split[9].startsWith("0/1:"))
					{
						zygosity = "heterozygous";
					}
					else if(split[9].startsWith("1/1:"))
					{
						zygosity = "homozygous";
					}

					while(mEffect.find())
					{
						effect = mEffect.group(1);
						hgvs = mEffect.group(2);

						// get gene
						String gene = hgvs.replaceAll(":.+", "");

						// show comma-separated transcript effects as html line breaks
						String transcriptEffectList = hgvs.replaceAll(",", "<br>");

						// The gene is HGVS cut at its first colon, so GENE:c.35delG,GENE:c.100A>G
						// gives GENE, while every comma of the full text turns into <br> in the
						// last column.
						out.write(chromosome + "\t" +
								position + "\t" +
								ref + "\t" +
								alt + "\t" +
								rsId + "\t" +
								freqString + "\t" +
								effect + "\t" + 
								gene + "\t" +
								zygosity + "\t" +
								transcriptEffectList + "\n");
					}


				}
				in.close();
				out.close();
			} catch (IOException e) {
				// An IOException ends only the current file; the loop carries on with the next
				// one.
				e.printStackTrace();
			}

		}

	}

	private static HashMap<String, Double> parseESPData(String folderName) {
		File folder = new File(folderName);
		HashMap<String, Double> rsid2freq = new HashMap<String, Double>();
		for(File espFile : folder.listFiles())
		{
			// Only names ending in vcf are read, and for an rsId that occurs in several files the
			// value read last wins.
			if(espFile.getName().endsWith("vcf"))
			{
				System.out.println("processing: " + espFile);

				/**
				 * Parse this file
				 */

				try {
					BufferedReader in = new BufferedReader(new FileReader(espFile));
					String line = null;
					while((line = in.readLine()) != null)
					{
						if(line.startsWith("#"))
						{
							continue;
						}
						// split line
						String split[] = line.split("\t");
						String rsId = split[2];
						if(rsId.equals("."))
						{
							continue;
						}

						/**
						 * Parse MAF!
						 */

						double frequency = getFrequency(split[7]);

						rsid2freq.put(rsId, frequency);
					}
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rsid2freq;
	}

	private static double getFrequency(String info) {
		Matcher matcher = pattern.matcher(info);
		if(matcher.find())
		{
			return Double.parseDouble(matcher.group(1));
		}
		// This unchecked exception is not caught by the IOException handler, so a single ESP line
		// without MAF stops the whole run.
		throw new RuntimeException("no maf in line: " + info);
	}

}
