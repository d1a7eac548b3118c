/*
 * Identifies a gene node by its entrez id alone: equality, hash code, ordering and text form all
 * come from that one int.
 */
package valrono.utilities;

import java.io.Serializable;

public class GeneNode implements Serializable, Comparable<GeneNode>{
	public int entrezId;

	public GeneNode(int entrezId){
		this.entrezId=entrezId;
	}
	
	@Override
	public String toString() {
		return ""+this.entrezId;
	}

	@Override
	public int compareTo(GeneNode o) {
		return this.entrezId-o.entrezId;
	}
	
	@Override
	public int hashCode() {
		return this.entrezId;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this==obj) return true;
		// Requiring the exact same class means a subclass instance never equals a GeneNode.
		if(obj==null || obj.getClass()!=this.getClass()) return false;
		
		// object must be GeneNode for the right cast
		GeneNode node=(GeneNode)obj;
		
		if(node.entrezId==this.entrezId) return true;
		else return false;
	}
}
