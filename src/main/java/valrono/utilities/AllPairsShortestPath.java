package valrono.utilities;

import Jama.BinaryMatrixIO;
import Jama.Matrix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicIntegerArray;

import sonumina.math.graph.DirectedGraph;

public class AllPairsShortestPath {
	
	/** maps entrez ids to indices and vice versa **/
	public HashMap<Integer,Integer> entrez2index=new HashMap<Integer,Integer>();
	public HashMap<Integer,Integer> index2entrez=new HashMap<Integer,Integer>();
	
	/** map entrez gene ids to gene nodes **/
	public HashMap<Integer, GeneNode> id2Gene=new HashMap<Integer, GeneNode>();
	
	private DirectedGraph<GeneNode> graph=null;
	
	/** the matrix holding all pairs shortest path values **/
	public Matrix apspMatrix=null;
	
	public AllPairsShortestPath(DirectedGraph<GeneNode> interactionGraph) {
		this.graph=interactionGraph;
		
		// calculate APSP matrix
		apspMatrix = calculateAPSP();
	}
	
	public AllPairsShortestPath(DirectedGraph<GeneNode> interactionGraph, String matrixFile, String idxMapFile) throws IOException {
		this.graph=interactionGraph;

		// check, if matrix and idxMap have already been built in directory
		if(new File(matrixFile).exists() && new File(idxMapFile).exists()){
			// if both files exists, load from file
			apspMatrix=BinaryMatrixIO.readMatrix(matrixFile);
			BufferedReader in=new BufferedReader(new FileReader(idxMapFile));
			String line;
			while((line=in.readLine())!=null){
				String[] split = line.split(" ");
				int idx = Integer.parseInt(split[0]);
				int entrez = Integer.parseInt(split[1]);
				this.index2entrez.put(idx, entrez);
				this.entrez2index.put(entrez, idx);
			}
			in.close();
			
			// build id2gene
			for(Iterator<GeneNode> it=this.graph.getVertexIterator(); it.hasNext();){
				GeneNode g=it.next();
				int entrezId=g.entrezId;
				this.id2Gene.put(entrezId, g);
			}
			
		}else{
			// if files are not here, calculate apsp and write to file
			apspMatrix = calculateAPSP();
			
			// write matrix to file
			BinaryMatrixIO.writeMatrix(apspMatrix, matrixFile);

			// write idx map to file
			BufferedWriter outIdxMap = new BufferedWriter(new FileWriter(idxMapFile));
			for(int i=0; i<apspMatrix.getRowDimension(); i++){
				int entrez = index2entrez.get(i);
				outIdxMap.write(i+" "+entrez+"\n");
			}
			outIdxMap.close();
		}
		
		
	}

	/**
	 * Read in APSP from serialised files.
	 */
	public AllPairsShortestPath(String apspMatrixFilename,
			String apspIdxMapFilename) {
		
		try{
			apspMatrix=BinaryMatrixIO.readMatrix(apspMatrixFilename);
			
			
			BufferedReader in=new BufferedReader(new FileReader(apspIdxMapFilename));
			String line;
			while((line=in.readLine())!=null){
				String[] split = line.split(" ");
				int idx = Integer.parseInt(split[0]);
				int entrez = Integer.parseInt(split[1]);
				this.index2entrez.put(idx, entrez);
				this.entrez2index.put(entrez, idx);
			}
			in.close();
			
		}catch(IOException e){
			throw new RuntimeException(e);
		}
		
		
	}

	private synchronized Matrix calculateAPSP() {
		// setup mapping to properly handle the matrix
		setupMapping();
		
		// get number of nodes
		int numberOfNodes = graph.getNumberOfVertices();
		
		// initialise matrix with maximum value
		final Matrix apspMatrix=initialiseMatrix(numberOfNodes);
		
		final Set<Integer> processedNodes=Collections.synchronizedSet(new HashSet<Integer>());
		
		final ArrayList<Integer> entrezIds = new ArrayList<Integer>();
		entrezIds.addAll(this.entrez2index.keySet());
		
		// partion subset for multithreading
		// keep one processor free if there are enough
		int numThreads=Runtime.getRuntime().availableProcessors();
		if(numThreads>3) numThreads--;
		final int numPerThread=(int) Math.floor(entrezIds.size()/numThreads);
		final AtomicIntegerArray threadStatus=new AtomicIntegerArray(numThreads);
		
		// start shortest distance calculation for each source nodes
		for(int i[]=new int[1]; i[0]<numThreads; i[0]++){
			final int myid=i[0];
			final int start=i[0]*numPerThread;
			final int end=(i[0]==(numThreads-1)) ? entrezIds.size()-1 : start+numPerThread-1;
			System.out.println("starting thread "+myid+" > from "+start+" to "+end);
			new Thread(){
				@Override
				public void run(){
					ArrayList<Integer> sublist = new ArrayList<Integer>();
					for(int idx=start; idx<=end; ++idx){
						sublist.add(entrezIds.get(idx));
					}
					
					for (int entrezId : sublist) {
						
						// find gene node for given entrez id
						final GeneNode currentRoot = id2Gene.get(entrezId);
						if(currentRoot==null){
							System.err.println("not present ->"+entrezId);
							continue;
						}
						
						// apsp to current root
						final int indexCurrentRoot = entrez2index.get(currentRoot.entrezId);
						graph.singleSourceShortestPath(currentRoot, false, new DirectedGraph.IDistanceVisitor<GeneNode>() {
							@Override
							public boolean visit(GeneNode target, List<GeneNode> path, int distance) {
									
								// put path length in matrix
								if(!processedNodes.contains(target.entrezId)){
									int indexTarget = entrez2index.get(target.entrezId);
									apspMatrix.set(indexCurrentRoot, indexTarget, distance);
									apspMatrix.set(indexTarget, indexCurrentRoot, distance);
								}
								
								// in case we call this function, we are sure to continue
								return true;
							}
						});

						processedNodes.add(currentRoot.entrezId);
					}
					System.out.println("process "+myid+" done ...");
					threadStatus.set(myid, 1);
				}
			}.start();
		}
		
		// wait for all processes to finish
		boolean allReady=false;
		while(!allReady){
			boolean allDone=true;
			for(int i=0; i<numThreads; i++) allDone=allDone && threadStatus.get(i)==1;
			allReady=allDone;
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("returning apsp");
		return apspMatrix;
	}

	private Matrix initialiseMatrix(int numberOfNodes) {
		return new Matrix(numberOfNodes, numberOfNodes,Double.MAX_VALUE);
	}


	private void setupMapping() {
		// setup mapping between ids and matrix indices, and vice versa
		int indexOfNode=0;
		for(Iterator<GeneNode> it=this.graph.getVertexIterator(); it.hasNext();){
			GeneNode g=it.next();
			int entrezId=g.entrezId;
			this.id2Gene.put(entrezId, g);
			
			this.entrez2index.put(entrezId, indexOfNode);
			this.index2entrez.put(indexOfNode, entrezId);
			indexOfNode++;
		}
		
	}


	public HashMap<Integer, GeneNode> getId2Gene() {
		return id2Gene;
	}

	/**
	 * Retrieves the cost, i.e. the shortest path between two genes connected by entrezId1 and entrezId2.
	 */
	public int getDistance(int entrezId1, int entrezId2) {
		int index1=this.entrez2index.get(entrezId1);
		int index2=this.entrez2index.get(entrezId2);
		
		return (int) this.apspMatrix.get(index1, index2);
	}


	public double getMeanShortestPath() {
		double sum=0;
		int cnt=0;
		for(int i=0; i<this.apspMatrix.getRowDimension(); i++){
			for(int j=i; j<this.apspMatrix.getColumnDimension(); j++){
				double dist=this.apspMatrix.get(i, j);
				if(dist>0 && dist<1000){
					sum+=dist;
					cnt++;
				}
			}
		}
		
		return sum / cnt;
	}

}
