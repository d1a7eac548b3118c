package valrono.utilities;

import java.io.Serializable;

public class GeneNode implements Serializable, Comparable<GeneNode>{
	public int ensmuspId;

	public GeneNode(int entrezId){
		this.ensmuspId=entrezId;
	}
	
	@Override
	public String toString() {
		return ""+this.ensmuspId;
	}

	@Override
	public int compareTo(GeneNode o) {
		return this.ensmuspId-o.ensmuspId;
	}
	
	@Override
	public int hashCode() {
		return this.ensmuspId;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(this==obj) return true;
		if(obj==null || obj.getClass()!=this.getClass()) return false;
		
		// object must be GeneNode for the right cast
		GeneNode node=(GeneNode)obj;
		
		if(node.ensmuspId==this.ensmuspId) return true;
		else return false;
	}
}
