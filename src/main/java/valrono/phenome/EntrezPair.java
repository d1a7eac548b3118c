package valrono.phenome;

/**
 * An undirected edge between two Entrez genes: (a,b) equals (b,a). e1 and e2 keep the order
 * given to the constructor.
 */
public class EntrezPair {

	public int e1;
	public int e2;

	public EntrezPair(int e1, int e2) {
		this.e1 = e1;
		this.e2 = e2;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof EntrezPair)) return false;
		EntrezPair other = (EntrezPair)obj;
		return (e1 == other.e1 && e2 == other.e2) || (e1 == other.e2 && e2 == other.e1);
	}

	@Override
	public int hashCode() {
		return 31*Math.min(e1, e2) + Math.max(e1, e2);
	}
}
