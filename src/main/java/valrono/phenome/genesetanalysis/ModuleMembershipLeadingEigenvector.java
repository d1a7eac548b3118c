/*
 * Reads a module number for each network node from a comma-separated file keyed by a 1-based node
 * index, and converts the index to an Entrez id through the shortest-path object. A gene set is
 * scored by the share of its gene pairs that fall in the same module. Only genes found in the
 * module table take part, as either the first or the second member of a pair. The table's keys
 * form allEntrezIds, from which the base class draws random sets.
 */
package valrono.phenome.genesetanalysis;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import valrono.utilities.AllPairsShortestPath;

public class ModuleMembershipLeadingEigenvector extends GeneSetMeasure  
{	
	public HashMap<Integer, Integer> entrez2moduleNumberLeadingEV;
	
	
	/**
	 * Constructor
	 * Reads the module number of each network index and maps it to its entrez id.
	 * @param modulesFile file with lines "index,module"
	 * @param apsp All pairs shortest path, used to map indices to entrez ids.
	 */
	public ModuleMembershipLeadingEigenvector(String modulesFile, AllPairsShortestPath apsp){
		this.name = "ModuleMembershipLeadingEigenvector";
		this.entrez2moduleNumberLeadingEV = new HashMap<Integer, Integer>();

		String line = null; 
		try (BufferedReader in = new BufferedReader(new FileReader(modulesFile))) {
			int entrez;
			int module;
			String[] elems;
			int index;
			while((line = in.readLine()) != null){
				// Lines starting with a comma, such as a header with an empty first cell, are
				// skipped.
				if(line.startsWith(",")){
					continue;
				}
				
				elems = line.split(",");
				// Subtracting 1 turns the file's 1-based index into the 0-based key of
				// index2entrez: "3,7" places the gene at index 2 in module 7.
				index 	 = Integer.parseInt(elems[0]) - 1;
				entrez 	 = apsp.index2entrez.get(index);
				module = Integer.parseInt(elems[1]);
				this.entrez2moduleNumberLeadingEV.put(entrez, module);
			}
			
		}
		
		catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Error when pasing " + this.name + "-file! (" + modulesFile +")\n" + e.getLocalizedMessage());
		}
		this.allEntrezIds = new ArrayList<Integer>(this.entrez2moduleNumberLeadingEV.keySet());
	}
	
	public ModuleMembershipLeadingEigenvector(HashMap<Integer, Integer> entrez2modulesNewman) {
		this.entrez2moduleNumberLeadingEV = entrez2modulesNewman;
		this.allEntrezIds = new ArrayList<Integer>(this.entrez2moduleNumberLeadingEV.keySet());
		this.name = "ModuleMembershipLeadingEigenvector";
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
			if(this.entrez2moduleNumberLeadingEV.containsKey(entrez)){
				numGenes++;
				moduleNumber = this.entrez2moduleNumberLeadingEV.get(entrez);
				for(int j=i+1;j<entrezIds.size();j++){
					entrezOther = entrezIds.get(j);
					if(this.entrez2moduleNumberLeadingEV.containsKey(entrezOther)){
						possibleSharedModules++;
						otherEntrezModule = this.entrez2moduleNumberLeadingEV.get(entrezOther);
						if(moduleNumber == otherEntrezModule){
							numberSharedModules++;
						}
					}
				}
			}
		}	
		this.numberAnalysedGenes = numGenes;
		// Example: modules A=1, B=1, C=2 give one shared pair out of three, so 1/3; with fewer
		// than two known genes the division is 0/0 and yields NaN.
		return ((double)numberSharedModules)/possibleSharedModules;
	}
	
}
