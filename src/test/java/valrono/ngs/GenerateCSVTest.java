/*
 * Writes an ESP frequency file for chromosome 1 and two patient VCFs at fixed paths, runs
 * GenerateCSV, and checks the .txt table written beside the female VCF. Variant 1:100 takes the
 * third MAF value 0.25 as its frequency, and 2:300, absent from ESP, gets -1. 0/1 reads as
 * heterozygous and 1/1 as homozygous. The gene comes from the HGVS prefix, and several HGVS
 * entries are joined with <br>. String.format produces the number the same way as the program, so
 * the check holds under any default locale.
 */
package valrono.ngs;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import testsupport.TestIO;

public class GenerateCSVTest {

	@After
	public void cleanup() {
		TestIO.cleanup();
	}

	@Test
	public void writesVariantTableWithEspFrequency() throws Exception {
		TestIO.write("/Users/jdoe/Data/ESP/esp.chr1.vcf", "#ESP\n"
				+ "1\t100\trs1\tA\tG\t.\tPASS\tDBSNP=1;MAF=1.0,2.0,0.25;GTS=AA\n"
				+ "1\t200\t.\tC\tT\t.\tPASS\tDBSNP=1;MAF=3.0,3.0,3.0;GTS=AA\n");
		String vcf = "/Users/jdoe/Dropbox/CNV-seminar/vcf/";
		String female = vcf + "female_p.E1105X_9999_filtered_NSHL.vcf";
		TestIO.write(female, "##header\n"
				+ "1\t100\trs1\tA\tG\t50\tPASS\tEFFECT=missense;HGVS=GJB2:c.1A>G,GJB2:c.2A>G;DP=3\tGT\t0/1:30\n"
				+ "2\t300\trs9\tT\tC\t50\tPASS\tEFFECT=stopgain;HGVS=OTOF:c.9T>C;\tGT\t1/1:30\n");
		TestIO.write(vcf + "male_p.Q3492X_9999_filtered_NSHL.vcf", "##header\n");
		GenerateCSV.main(new String[0]);
		assertEquals("#Chromosome\tPosition\tReference Allele\tAlternative Allele\tdbSNP-ID\tSNP-Frequency\t"
				+ "Type of effect\tAffected Gene\tZygosity\tEffect on transcript(s)\n"
				+ "1\t100\tA\tG\trs1\t" + String.format("%.3f", 0.25) + "\tmissense\tGJB2\theterozygous\tGJB2:c.1A>G<br>GJB2:c.2A>G\n"
				+ "2\t300\tT\tC\trs9\t" + String.format("%.3f", -1d) + "\tstopgain\tOTOF\thomozygous\tOTOF:c.9T>C\n",
				TestIO.read(female + ".txt"));
	}
}
