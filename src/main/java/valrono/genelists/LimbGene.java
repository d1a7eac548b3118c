/*
 * Holds a gene's symbol, Entrez ID and evidence rows; equality and hashing use only the Entrez ID.
 */
package valrono.genelists;

import java.util.ArrayList;

public class LimbGene {
	String symbol;
	int entrezId;
	ArrayList<LimbGeneEvidence> evidences = new ArrayList<LimbGeneEvidence>();
	
	public boolean equals(Object obj) {
		LimbGene gene = (LimbGene) obj;
		if (gene.entrezId == this.entrezId) {
			return true;
		} else {
			return false;
		}
	}
	public int hashCode() {
		return entrezId;
	}
}
