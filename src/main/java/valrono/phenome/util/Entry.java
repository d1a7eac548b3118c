/*
 * Pairs a double value with an int index and sorts entries by ascending value.
 */
package valrono.phenome.util;

public class Entry implements Comparable<Entry>{
	
	public double value;
	public int index;
	
	@Override
	public int compareTo(Entry o) {
		if( this.value<o.value ) return -1;
		if( this.value==o.value ) return 0;
		return 1;
	}
}
