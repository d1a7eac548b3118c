/*
 * Holds shared constants: one absolute work folder, files placed under it, bare file names with no
 * folder, a separator and three integer limits.
 */
package valrono.phenome.util;

public class Constants {

	/**
	 * The folder ends in a slash, so the names appended below are joined straight onto it.
	 */
	public static final String nfsWorkFolder = "/nfs/labuser/featureAnalysis/";
	
	public static final String coexpressionMatrixFile = Constants.nfsWorkFolder+"coexpression.precalculated";
	public static final String coexpressionIdxMapFile = Constants.nfsWorkFolder+"coexpression.precalculatedIdxMap";

	public static final String rScriptFile = Constants.nfsWorkFolder+"/Rfiles/rscript.R";
	public static final String bashFile = Constants.nfsWorkFolder+"/Rfiles/callR.sh";
	
	/**
	 * These names carry no folder, so callers must join them to a directory themselves.
	 */
	public static final String apspMatrixFilename = "apsp.binary";
	public static final String apspIdxMapFilename = "apsp.idxMap";
	
	public static final String mclOutFileClustersFilename = "mclCluster"; 
	public static final String mclInFileFilename = "mclOutFile"; 
	
	public static final String modulesOutFilename = "modulesByMCL.out";
	public static final String closenessOutFilename = "closenessCentr.out";
	public static final String degreeOutFilename = "degree.out";
	public static final String clusteringCoeffOutFilename = "clusteringCoefficient.out";
	public static final String edgeListFile = "egdeList.out";
	public static final String betweennessOutFilename = "betweenness.out";
	public static final String pageRankOutFilename = "pagerank.out";
	public static final String modulesLeadingEVOutFilename = "modulesEigenvector.out";

	/**
	 * Tab, the same separator the index files in the term correlation package are split on.
	 */
	public static final String separator = "\t";
	
	public static final int minNumGenes = 4;
	public static final int maxNumGenes = 15;
	
	public static final int numRandomAnalyses = 500000;
	
}
