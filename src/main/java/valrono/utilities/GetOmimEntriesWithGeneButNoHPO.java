/*
 * Counts the OMIM diseases in the disease-to-gene map by whether they carry phenotype annotations
 * and genes, and prints the totals. Unannotated diseases count only when the mim2gene file marks
 * their number as a phenotype; these diseases are sorted and processed in turn. For each one the
 * code prints its genes, adds its name to a gene-to-disease-names map and writes a one-row tab
 * file. The loops read static maps of HPOutils (diseaseGeneMapper, diseaseId2entry,
 * entrezId2terms) after parseOntoAndAssociation has run on the configured paths.
 */
package valrono.utilities;

import hpo.DiseaseGeneMapper;
import hpo.DiseaseId;
import hpo.HPOutils;
import hpo.OmimEntry;
import hpo.OmimParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class GetOmimEntriesWithGeneButNoHPO {
	public static void main(String args[]) {
		String folder = "/Users/exampleuser/Downloads/";
		HPOutils.setOboFile(folder+"/hp.obo");
		HPOutils.setMim2termFile(folder+"/other/phenotype_annotation.tab");
		HPOutils.setBioDataPath(folder+"/other/");
		DiseaseGeneMapper.setOrphanetPath(folder+"/other/");
		
		HPOutils.parseOntoAndAssociation();
		
		ArrayList<OmimEntry> parsedOmimEntries = OmimParser.parseOmim(folder+"/other/omim.txt");
		
		int diseases = 0;
		int diseasesWithHPO = 0;
		int diseasesWithoutHPO = 0;
		int diseasesWithHPOAndGene = 0;
		int diseasesWithoutHPOAndGene = 0;
		
		ArrayList<DiseaseId> unannotatedDiseases = new ArrayList<DiseaseId>();
		
		HashSet<String> omimsPheno = getPhenoOmims();
		
		// Only this one disease id turns on the debug print of its two flags below.
		DiseaseId tracedDisease = new DiseaseId(DiseaseId.DiseaseDatabase.OMIM, "607346");
		
		for(DiseaseId did : HPOutils.diseaseGeneMapper.diseaseId2entrezIds.keySet()) {
			boolean verbose = did.equals(tracedDisease);
			if(did.getDiseaseDb().equals(DiseaseId.DiseaseDatabase.OMIM)) {
				diseases++;
				
				// True when the mapper returns at least one Entrez id for the disease.
				boolean hasGene = HPOutils.diseaseGeneMapper.getEntrezFromDisease(did).size() > 0;
				boolean hasAnnot = false;
				// A disease with no entry keeps hasAnnot false, so it is treated like an entry
				// with zero annotations.
				if(HPOutils.diseaseId2entry.containsKey(did)) {
					hasAnnot = HPOutils.diseaseId2entry.get(did).getAnnotations().size() > 0;
				}
				if(verbose) {
					System.out.println("evaluates to: "+hasGene+" and "+hasAnnot);
				}
				if(hasAnnot == false) {
					// Unannotated numbers that mim2gene does not list as phenotype fall into
					// neither the with- nor the without-HPO count, so those two counts can sum to
					// less than diseases.
					if(!omimsPheno.contains(did.getDiseaseIdInDb())) {
						//not in annot file
					} else {
						unannotatedDiseases.add(did);
						
						diseasesWithoutHPO++;
						
						if(hasGene)
							diseasesWithoutHPOAndGene++;
					}
				} else {
					diseasesWithHPO++;
					
					if(hasGene) {
						diseasesWithHPOAndGene++;
					}
				}
			}
		}
		
		// Orders the output and the per-disease files by the natural ordering of DiseaseId.
		Collections.sort(unannotatedDiseases);
		
		System.out.println("diseases "+diseases);
		System.out.println("diseasesWithHPO "+diseasesWithHPO);
		System.out.println("diseasesWithoutHPO "+diseasesWithoutHPO);
		System.out.println("diseasesWithHPOAndGene "+diseasesWithHPOAndGene);
		System.out.println("diseasesWithoutHPOAndGene "+diseasesWithoutHPOAndGene);
		
		// Names come from the parsed OMIM entries, keyed by the entry number as a string. A
		// disease without an entry gets null, which concatenation writes out as "null".
		HashMap<DiseaseId, String> diseaseId2name = new HashMap<DiseaseId, String>();
		for(OmimEntry entry : parsedOmimEntries) {
			DiseaseId did = new DiseaseId(DiseaseId.DiseaseDatabase.OMIM, ""+entry.getOmimNumber());
			String name = entry.getTitle();
			diseaseId2name.put(did, name);
		}
		
		HashMap<String, HashSet<String>> gene2omims = new HashMap<String, HashSet<String>>();
		
		for(DiseaseId did : unannotatedDiseases) {
			System.out.println(did.toString());
			boolean hasLink = false;
			for(int entrez : HPOutils.diseaseGeneMapper.getEntrezFromDisease(did)) {
				String symbol = HPOutils.diseaseGeneMapper.entrez2symbol.get(entrez);
				System.out.println("\t"+symbol+" ("+entrez+")");
				
				// Becomes true once any gene of the disease has no entry in entrezId2terms, and
				// then stays true.
				if(!hasLink && !HPOutils.entrezId2terms.containsKey(entrez)) {
					hasLink = true;
				}
				
				// The key joins symbol and Entrez id, e.g. symbol X with id 42 gives "X (42)". A
				// missing symbol gives "null (42)".
				String geneStr = symbol + " (" + entrez + ")";
				String diseaseStr = diseaseId2name.get(did);
				HashSet<String> diseasesForGene;
				if(gene2omims.containsKey(geneStr))
					diseasesForGene = gene2omims.get(geneStr);
				else
					diseasesForGene = new HashSet<String>();
				diseasesForGene.add(diseaseStr);
				// Re-putting an existing set changes nothing; the put only matters for a newly
				// created set.
				gene2omims.put(geneStr, diseasesForGene);
			}
			
			try {
				BufferedWriter out;
				if(hasLink)
					out = new BufferedWriter(new FileWriter("/Users/exampleuser/Dropbox/annotupdate/entrieswithgenes/re-run2013-08-15/OMIM-"+did.getDiseaseIdInDb()+".tab"));
				else
					out = new BufferedWriter(new FileWriter("/Users/exampleuser/Dropbox/annotupdate/entrieswithgenes/re-run2013-08-15/OMIM-"+did.getDiseaseIdInDb()+".tab"));
				out.write("Disease ID\tDisease Name\tGene ID\tGene Name\tGenotype\tGene Symbol(s)\tPhenotype ID\tPhenotype Name\t" +
						"Age of Onset ID\tAge of Onset Name\tEvidence ID\tEvidence Name\tFrequency\tSex ID\tSex Name\tNegation ID\t" +
						"Negation Name\tDescription\tPub\tAssigned by\tDate Created\n");
				// Writes one row with 21 tab-separated fields to match the header. It puts
				// HP:0000001 "All" in the phenotype columns, IEA in both evidence columns and the
				// disease id in the Pub column.
				out.write(did+"\t"+diseaseId2name.get(did)+"\t\t\t\t\tHP:0000001\tAll\t\t\tIEA\tIEA\t\t\t\t\t\t\t"+did+"\tHPO:exampleuser\t12.01.2013\n");
				out.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			try {
				// Opened without append, so each pass overwrites the file with the whole map
				// gathered so far. Each set is written in HashSet's bracketed form.
				BufferedWriter out = new BufferedWriter(new FileWriter("/Users/exampleuser/Dropbox/annotupdate/entrieswithgenes/re-run2013-08-15/geneList.txt"));
				for(String gene : gene2omims.keySet())
					out.write(gene+"\t"+gene2omims.get(gene)+"\n");
				out.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads mim2gene as tab-separated lines and keeps column 0 where column 1 is exactly
	 * "phenotype". An I/O failure is rethrown unchecked, which ends the run.
	 */
	private static HashSet<String> getPhenoOmims() {
		HashSet<String> ret = new HashSet<String>();
		try {
			BufferedReader in = new BufferedReader(new FileReader("/Users/exampleuser/Downloads/other/mim2gene.txt"));
			String line = null;
			while((line = in.readLine()) != null) {
				String[] split = line.split("\t");
				if(split[1].equals("phenotype"))
					ret.add(split[0]);
			}
			in.close();
		} catch(IOException e) {
			throw new RuntimeException(e);
		}
		return ret;
	}

}
