/*
 * Loads a square gene-by-gene matrix together with a tab-separated map from matrix index to Entrez
 * gene ID, and scores two gene sets by the mean matrix value over all pairs of their indexed
 * genes. The constructor reads the map first, because its size gives the dimensions of a text
 * matrix.
 */
package valrono.phenome.termcorrelation;

import Jama.BinaryMatrixIO;
import Jama.Matrix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

public class GeneSimilarity {

	private String name = null;
	private Matrix matrix = null;
	private HashMap<Integer,Integer> index2gene;
	/**
	 * Inverse of index2gene; if an Entrez ID appears on two lines, the later index wins here.
	 */
	private HashMap<Integer,Integer> gene2index;
	
	public GeneSimilarity(String nameOfMeasure, String matrixFile, String index2geneFile, boolean readBinary ) throws IOException {
		this.name=nameOfMeasure;
		this.index2gene = new HashMap<Integer,Integer>();
		this.gene2index = new HashMap<Integer,Integer>();
		BufferedReader in = new BufferedReader( new FileReader( index2geneFile ));
		String line = null;
		while((line=in.readLine())!=null){
			// Each line is "index<TAB>entrezId"; extra columns are ignored, and a line with fewer
			// than two columns throws.
			String[] elems = line.split("\t");
			int index = Integer.parseInt(elems[0]);
			int entrezId = Integer.parseInt(elems[1]);
			this.index2gene.put(index,entrezId);
			this.gene2index.put(entrezId, index);
		}
		in.close();
		
		if( !readBinary ){
			// Row r of the text file fills matrix row r, and column c is the c-th tab-separated
			// value on that line.
			this.matrix = new Matrix( this.index2gene.size(), this.index2gene.size() );
			BufferedReader inMatrix = new BufferedReader( new FileReader( matrixFile ));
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
		}else{
			// In binary mode the matrix dimensions come from the file, not from the map.
			this.matrix = BinaryMatrixIO.readMatrix( matrixFile );
		}
	}
	
	public String getName(){
		return this.name;
	}
	
	/**
	 * Genes missing from gene2index are skipped, and each remaining pair adds the cell whose row
	 * comes from genes2 and column from genes1. For example, with genes1 {1,2} and genes2 {3},
	 * where gene 2 is unindexed, the result is the single value at (index of 3, index of 1). If
	 * nothing matches, count stays 0 and the result is NaN.
	 */
	public double getSimilarity( HashSet<Integer> genes1, HashSet<Integer> genes2 ){
		double sum = 0;
		double count = 0;
		for( int gene1: genes1 ){
			if( !this.gene2index.containsKey(gene1) ){
				continue;
			}
			int index1 = this.gene2index.get(gene1);
			for( int gene2: genes2 ){
				if( !this.gene2index.containsKey(gene2) ){
					continue;
				}
				int index2 = this.gene2index.get(gene2);
				double value = this.matrix.get(index2,index1);
				sum += value;
				count++;
			}
		}
		return sum/count;	
	}
	
}
