/*
 * Loads a square term-by-term similarity matrix from tab-separated text, plus a map from matrix
 * index to term ID string, and looks up the value for two ontology terms by their ID strings.
 */
package valrono.phenome.termcorrelation;

import Jama.Matrix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import ontologizer.go.Term;

public class TermSimilarity {

	private String name = null;
	private Matrix matrix = null;
	private HashMap<Integer,String> index2term;
	/**
	 * Keys are the ID strings exactly as written in the index file, and they must match what
	 * getIDAsString returns.
	 */
	private HashMap<String,Integer> term2index;
	
	public TermSimilarity(String nameOfMeasure, String matrixTextfile, String index2termidFile) throws IOException {
		this.name=nameOfMeasure;
		this.index2term = new HashMap<Integer,String>();
		this.term2index = new HashMap<String,Integer>();
		BufferedReader in = new BufferedReader( new FileReader( index2termidFile ));
		String line = null;
		while((line=in.readLine())!=null){
			String[] elems = line.split("\t");
			int index = Integer.parseInt(elems[0]);
			String hpoId = elems[1];
			this.index2term.put(index,hpoId);
			this.term2index.put(hpoId, index);
		}
		in.close();
		
		// The matrix is sized by the number of entries in the map, and file row r fills matrix row
		// r.
		this.matrix = new Matrix( this.index2term.size(), this.index2term.size() );
		BufferedReader inMatrix = new BufferedReader( new FileReader( matrixTextfile ));
		line=null;
		int rowIndex = 0;
		while((line=inMatrix.readLine())!=null){
			String[] lineElems = line.split("\t");
			for( int columnIndex=0; columnIndex<lineElems.length; columnIndex++ ){
				String element = lineElems[columnIndex];
				double value = Double.parseDouble(element);
				this.matrix.set(rowIndex,columnIndex,value);
			}
			rowIndex++;
		}
		inMatrix.close();
	}
	
	public String getName(){
		return this.name;
	}
	
	/**
	 * Both terms must be listed in the index file; otherwise get returns null and unboxing it
	 * throws NullPointerException. The row comes from term1 and the column from term2.
	 */
	public double getSimilarity( Term term1, Term term2 ){
		int index1 = this.term2index.get(term1.getIDAsString());
		int index2 = this.term2index.get(term2.getIDAsString());
		return this.matrix.get(index1,index2);
	}
	
}
