package valrono.phenome.preprocessing;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

import valrono.phenome.genesetanalysis.Betweenness;
import valrono.phenome.genesetanalysis.ClosenessCentrality;
import valrono.phenome.genesetanalysis.ClusteringCoefficient;
import valrono.phenome.genesetanalysis.CoExpressionMeasure;
import valrono.phenome.genesetanalysis.GeneSetMeasure;
import valrono.phenome.genesetanalysis.ModuleMembershipLeadingEigenvector;
import valrono.phenome.genesetanalysis.ModuleMembershipMCL;
import valrono.phenome.genesetanalysis.NodeDegree;
import valrono.phenome.genesetanalysis.NumberDirectInteractions;
import valrono.phenome.genesetanalysis.PageRank;
import valrono.phenome.genesetanalysis.PathLength;
import valrono.phenome.util.Constants;
import valrono.utilities.AllPairsShortestPath;

/**
 * Precalculates the random distributions of gene set measures for the provided network. 
 *
 */
public class PerformRandomGeneCalculations {

	private static AllPairsShortestPath apsp;
	
	public static String folderRandomDistributions;
	
	private static String apspMatrixFile;
	private static String apspIdxMapFile;
	
	private static String closenessOutFile;
	private static String degreeOutFile;
	private static String clusteringCoeffOutFile;
	private static String modulesOutFile;
	private static String betweennessOutFile;
	private static String pageRankOutFile;
	private static String newmanModulesOutFile;
	
	private static CoExpressionMeasure coexpression;
	
	public static final ArrayList<GeneSetMeasure> analysisMethods = new ArrayList<GeneSetMeasure>();

	private static final Random random = new Random(System.currentTimeMillis());
	
	/**
	 * Sets up the necessary information and starts the calculation. 
	 * @param args 3 parameters are required: Network number (1,2,3,4), first, last number of genes to analyse
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		
		if(args.length != 3){
			throw new RuntimeException("This programs requires 3 parameters! ");
		}
		
		int networkNumber = Integer.parseInt(args[0]);
		int numberOfGenesStart = Integer.parseInt(args[1]);
		int numberOfGenesEnd = Integer.parseInt(args[2]);
		
		if(!(networkNumber >=1 && networkNumber <= 4)){
			throw new RuntimeException("Provided network number out of range 1-4: "+networkNumber);
		}
		
		if(!(numberOfGenesStart >= Constants.minNumGenes && numberOfGenesStart <= Constants.maxNumGenes)){
			throw new RuntimeException("Start-Number of genes out of range 4-15: "+numberOfGenesStart);
		}
		
		if(!(numberOfGenesEnd >= Constants.minNumGenes && numberOfGenesEnd <= Constants.maxNumGenes)){
			System.out.println("End-Number of genes out of range 4-15: "+numberOfGenesEnd);
			System.out.println("Setting it to 15");
			numberOfGenesEnd = Constants.maxNumGenes;
		}
		
		// files depending on the network number
		String networkFolder = "/nfs/jdoe/featureAnalysis/net"+networkNumber+"/";
		folderRandomDistributions = networkFolder+"random/";
				
		apspMatrixFile = networkFolder+"apsp.binary";
		apspIdxMapFile = networkFolder+"apsp.idxMap";
		
		closenessOutFile = networkFolder+"closenessCentr.out";
		degreeOutFile = networkFolder+"degree.out";
		clusteringCoeffOutFile = networkFolder+"clusteringCoefficient.out";
		modulesOutFile = networkFolder+"modulesByMCL.out";	
		betweennessOutFile = networkFolder+"betweenness.out";
		pageRankOutFile = networkFolder+"pagerank.out";
		newmanModulesOutFile = networkFolder+"modulesEigenvector.out";	
		
		System.out.println("loadData...");
		loadData();
		System.out.println("...done");
		
		System.out.println("start calculation...");
		precalculateRandomDistributions(numberOfGenesStart,numberOfGenesEnd);
		System.out.println("...done");
	}

	/**
	 * Load data required for calculations
	 * @throws IOException
	 */
	private static void loadData() throws IOException {
		
		apsp = new AllPairsShortestPath(apspMatrixFile, apspIdxMapFile);
		
		System.out.println("loading other measures...");
		ClosenessCentrality closeness = new ClosenessCentrality(closenessOutFile);
		ClusteringCoefficient clustering = new ClusteringCoefficient(clusteringCoeffOutFile);
		
		coexpression = new CoExpressionMeasure("/nfs/jdoe/featureAnalysis/coexpression.precalculated", 
				"/nfs/jdoe/featureAnalysis/coexpression.precalculatedIdxMap");
		
		NumberDirectInteractions directIntacts = new NumberDirectInteractions(apsp);
		ModuleMembershipMCL modulesMCL = new ModuleMembershipMCL(modulesOutFile);
		NodeDegree degree = new NodeDegree(degreeOutFile);
		PathLength pathLength = new PathLength(apsp);
		
		Betweenness betweenness = new Betweenness(betweennessOutFile, apsp);
		
		PageRank pageRank = new PageRank(pageRankOutFile, apsp);
		
		ModuleMembershipLeadingEigenvector modulesLeadingEV = new ModuleMembershipLeadingEigenvector(newmanModulesOutFile,apsp);	
		
		System.out.println("...done");
		
		analysisMethods.add(closeness);
		analysisMethods.add(clustering);
		analysisMethods.add(coexpression);
		analysisMethods.add(directIntacts);
		analysisMethods.add(modulesMCL);
		analysisMethods.add(degree);
		analysisMethods.add(pathLength);
		analysisMethods.add(betweenness);
		analysisMethods.add(pageRank);
		analysisMethods.add(modulesLeadingEV);
	}
	
	/**
	 * Pre-calculates the distribution of the gene set measures on random gene sets of the provided network.
	 * Creates 500,000 random gene sets of the provided amount(s). Results from calculating the gene set measures are written
	 * to individual files for each gene set measure and number of genes per random set creation.  
	 * @throws IOException
	 */
	private static void precalculateRandomDistributions(int numberOfGenesStart, int numberOfGenesEnd) throws IOException {
		System.out.print("start precalculation of random distribution...");
		
		// cycle through all numbers of genes fro start to end (including both)
		for (int numToAnalyse = numberOfGenesStart; numToAnalyse <= numberOfGenesEnd; numToAnalyse++) {
			
			HashSet<HashSet<Integer>> randomGeneSets = getRandomGeneSets(numToAnalyse, Constants.numRandomAnalyses);
			
			for(int i = 0; i < analysisMethods.size(); i++){
				GeneSetMeasure gsm = analysisMethods.get(i);
				
				if (!hasBeenAnalysed(numToAnalyse, gsm)){					
					precalculateRandomDist(randomGeneSets, gsm, numToAnalyse);	
				}
			}
		}
		
		System.out.println("...done");
	}
	
	/**
	 * Creates <code>numRandomAnalyses</code> random gene sets, each of them containing
	 * <code>numToAnalyse</code> genes. 
	 * @param numToAnalyse Number of genes in this gene set.
	 * @param numRandomAnalyses Number of random gene sets to create
	 * @return Set of random gene sets
	 */
	private static HashSet<HashSet<Integer>> getRandomGeneSets(int numToAnalyse, int numRandomAnalyses){

		// determine ArrayList of possible gene ids from the provided network
		ArrayList<Integer> allGenes = new ArrayList<Integer>(); 
		
		for(int entrez : apsp.entrez2index.keySet()){
			// take only genes, which have an assigned coexpression vector
			if(coexpression.coexpression.presentEntrezIds.contains(entrez)){
				allGenes.add(entrez);
			}
		}
		
		int size = allGenes.size();	
		if(numToAnalyse > size){
			throw new RuntimeException("Cannot extract " + numToAnalyse + " samples out of a list of size " + size + "!");
		}
		HashSet<HashSet<Integer>> randomSets = new HashSet<HashSet<Integer>>(numRandomAnalyses);
		
		while(randomSets.size() < numRandomAnalyses){
			HashSet<Integer> randomGenes = new HashSet<Integer>(numToAnalyse);
			
			while(randomGenes.size() < numToAnalyse){
				int randIndex = random.nextInt(size);
				
				randomGenes.add(allGenes.get(randIndex));
			}
			
			randomSets.add(randomGenes);
		}
		
		return randomSets;
	}

	/**
	 * Calculates the distribution of GeneSetMeasure results of randomly selected gene sets and stores the results in one
	 * file. The path of the file consists of [random distribution folder of the network][GeneSetMeasure name][number of genes within random set]
	 * @param randomGeneSets Genes of random sets
	 * @param gsm The GeneSetMeasure for which the random distribution is to be calculated
	 * @param numberGenes The number of genes per random sets
	 * @throws IOException
	 */
	private static void precalculateRandomDist(HashSet<HashSet<Integer>> randomGeneSets, GeneSetMeasure gsm, 
			int numberGenes) throws IOException {
		
		System.out.println(numberGenes+" "+gsm.getName());
		BufferedWriter out = new BufferedWriter(new FileWriter(folderRandomDistributions+
				gsm.getName()+numberGenes));
	
		boolean first = true;
		int i = 0;
		for (HashSet<Integer> genes : randomGeneSets){
			
			i++;
			if(i % 50000 == 0){
				System.out.println(i);
			}
			
			// convert genes to ArrayList<Integer>
			ArrayList<Integer> genesAL = new ArrayList<Integer>();
			genesAL.addAll(genes);
			
			double res = gsm.getResultOfAnalyis(genesAL);
			
			// only take complete sets and prevent Not a Nubmer 
			if((gsm.getNumberAnaysedGenes() < genes.size()) || Double.isNaN(res)){
				// skip this set
				continue;
			}
				
			if(first){
				out.write(res+"");
				first = false;
			} else{
				out.write(","+res);
			}
			
		}
		
		out.close();
	}
	
	/**
	 * Tells if the random distribution has already been calculated for the <code>GeneSetMeasure</code> with the provided name
	 * and the specified number of genes to analyse
	 * @return true if the result file already exists
	 */
	private static boolean hasBeenAnalysed(int numAnalysed, GeneSetMeasure gsm){			
		return new File(folderRandomDistributions+gsm.getName()+numAnalysed).exists();
	}
}
