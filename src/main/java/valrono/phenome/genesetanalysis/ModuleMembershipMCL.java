/*
 * Reads a module number per Entrez id from a tab-separated module file, and scores a gene set by
 * the fraction of pairs of its known genes that lie in the same module. Genes missing from the
 * table are skipped in both loops and do not count toward numberAnalysedGenes. The table's keys
 * form allEntrezIds, the pool the base class uses for random sets.
 */
package valrono.phenome.genesetanalysis;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ModuleMembershipMCL extends GeneSetMeasure  
{	
	public HashMap<Integer, Integer> entrez2moduleMclNumber;
	
	
	/**
	 * Constructor
	 * Generates a special ModuleEnrichment-Measure which takes a Markov Clustering into account.
	 * @param modulesFile file with tab-separated lines "entrez module"
	 */
	public ModuleMembershipMCL(String modulesFile){
		this.name = "ModuleMembershipMCL";
		this.entrez2moduleMclNumber = new HashMap<Integer, Integer>();
		
		try (BufferedReader in = new BufferedReader(new FileReader(modulesFile))) {
			int entrez;
			int module;
			String[] elems;
			String line;
			while((line = in.readLine()) != null){
				// Entrez ids are read directly from the first column with no index translation; a
				// repeated id keeps its last module.
				elems = line.split("\t");
				entrez 	 = Integer.parseInt(elems[0]);
				module = Integer.parseInt(elems[1]);
				this.entrez2moduleMclNumber.put(entrez, module);
			}		
		
		}
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Error when pasing " + this.name + "-file! (" + modulesFile +")\n" + e.getLocalizedMessage());
		}
		this.allEntrezIds = new ArrayList<Integer>(this.entrez2moduleMclNumber.keySet());
	}
	
	public ModuleMembershipMCL(HashMap<Integer, Integer> entrez2moduleNumber) {
		this.entrez2moduleMclNumber = entrez2moduleNumber;
		this.allEntrezIds = new ArrayList<Integer>(this.entrez2moduleMclNumber.keySet());
		this.name = "ModuleMembershipMCL";
	}

	
	@Override
	public double getResultOfAnalyis(ArrayList<Integer> entrezIds) {
		int numGenes = 0;
		int possibleSharedModules = 0;
		int numberSharedModules = 0;
		int entrez;
		int moduleNumber;
		int entrezOther;
		int otherEntrezModule;
		
		for(int i=0;i<entrezIds.size();i++){
			entrez = entrezIds.get(i);
			if(this.entrez2moduleMclNumber.containsKey(entrez)==false){
				continue;
			}
			numGenes++;
			moduleNumber = this.entrez2moduleMclNumber.get(entrez);
			
			// Each pair is counted once, in input order, with unknown ids skipped: for A=1, B=1, X
			// unknown, C=2 the pairs AB, AC and BC give 1 shared out of 3.
			for(int j=i+1;j<entrezIds.size();j++){
				entrezOther = entrezIds.get(j);
				
				if(this.entrez2moduleMclNumber.containsKey(entrezOther)==false){
					continue;
				}
				possibleSharedModules++;
				otherEntrezModule = this.entrez2moduleMclNumber.get(entrezOther);
				if(moduleNumber == otherEntrezModule){
					numberSharedModules++;
				}
			}
		}	
		this.numberAnalysedGenes = numGenes;
		return ((double)numberSharedModules)/possibleSharedModules;
	}

}
