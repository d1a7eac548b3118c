/*
 * Prints counts for two files given as arguments, an Uberpheno OBO file and a semicolon-separated
 * annotation file. The first pass collects the distinct HP, MP and ZP ids by prefix from id and
 * alt_id lines. It also collects the distinct phenotype classes from primary id lines only. The
 * second pass counts annotation lines by the source text in their fourth column.
 */
package valrono.utilities;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

public class GetUberphenoStatistics {

	
	public static void main(String[] args) {
		
		String uphenoOboFile = args[0];
		String annotFile = args[1];
		
		HashSet<String> hpIds = new HashSet<String>();
		HashSet<String> mpIds = new HashSet<String>();
		HashSet<String> zpIds = new HashSet<String>();
		HashSet<String> phenoClasses = new HashSet<String>();
		
		try {
			BufferedReader in = new BufferedReader(new FileReader(uphenoOboFile));
			String line = null;
			while((line = in.readLine()) != null) {
				String id = null;
				boolean isClassDef = false;
				if(line.startsWith("id: ")) {
					// Only lines starting with "id: " or "alt_id: " yield an id. All other lines
					// are skipped by the null check below.
					id = line.replace("id: ", "");
					isClassDef = true;
				}
				if(line.startsWith("alt_id: ")) {
					id = line.replace("alt_id: ", "");
				}
				
				if(id == null)
					continue;
				
				boolean isPhenoClass = false;
				// The per-species sets include alt_ids, but phenoClasses takes only primary ids.
				// So the sum line can be smaller than the three species counts added together.
				if(id.startsWith("HP:")) {
					hpIds.add(id);
					isPhenoClass = true;
				}
				if(id.startsWith("MP:")) {
					mpIds.add(id);
					isPhenoClass = true;
				}
				if(id.startsWith("ZP:")) {
					zpIds.add(id);
					isPhenoClass = true;
				}
				
				if(isClassDef && isPhenoClass)
					phenoClasses.add(id);
			}
			in.close();
			
			System.out.println("Uberpheno classes: ");
			System.out.println(" human: "+hpIds.size());
			System.out.println(" mouse: "+mpIds.size());
			System.out.println(" zebraf: "+zpIds.size());
			System.out.println(" pheno-classes (sum): "+phenoClasses.size());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		try {
			BufferedReader in = new BufferedReader(new FileReader(annotFile));
			String line = null;
			
			HashSet<String> genes = new HashSet<String>();
			
			int allAnnot = 0;
			int humanAnnot = 0;
			int mouseAnnot = 0;
			int zebraAnnot = 0;
			int orphaAnnot = 0;
			int omimAnnot = 0;
			
			while((line = in.readLine()) != null) {
				// Comment lines are excluded from allAnnot and from every other count.
				if(line.startsWith("#"))
					continue;
				
				allAnnot++;
				
				String[] split = line.split(";");
				
				genes.add(split[0]);
				
				String from = split[3];
				
				// A source naming both OMIM and ORPHANET raises both counters but humanAnnot only
				// once. So human can be less than omim plus orphanet.
				boolean human = false;
				if(from.contains("OMIM")) {
					omimAnnot++;
					human = true;
				}
				if(from.contains("ORPHANET")) {
					orphaAnnot++;					
					human = true;
				}
				if(human)
					humanAnnot++;
				
				// Species is taken from the source's suffix, so a source that does not end in
				// "/MOUSE)" or "/ZEBRAF)" counts in neither.
				if(from.endsWith("/ZEBRAF)"))
					zebraAnnot++;
				if(from.endsWith("/MOUSE)"))
					mouseAnnot++;
			}
			
			System.out.println("all annotations: "+allAnnot);
			System.out.println(" human annotations: "+humanAnnot);
			System.out.println("   omim: "+omimAnnot);
			System.out.println("   orphanet: "+orphaAnnot);
			System.out.println(" mouse annot: "+mouseAnnot);
			System.out.println(" zebra annot: "+zebraAnnot);
			
			in.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	
}
