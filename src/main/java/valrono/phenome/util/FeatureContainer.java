/*
 * Collects Feature objects for one network number and turns each method's results into R script
 * text. The script plots the observed results against a random distribution scanned from a
 * comma-separated file under that network's folder. One variant uses all features and draws a
 * histogram. The other keeps only analyses that used a given number of genes, draws smoothed
 * densities and marks significance bounds.
 */
package valrono.phenome.util;

import java.util.ArrayList;

import valrono.phenome.Feature;
import valrono.phenome.FeatureAnalysis;

public class FeatureContainer {
	
	private ArrayList<Feature> features;
	/**
	 * Selects the folder "net<n>", e.g. 3 gives ".../featureAnalysis/net3/random/".
	 */
	private int networkNumber;
	
	public FeatureContainer(int networkNumber){
		this.features = new ArrayList<Feature>();
		this.networkNumber=networkNumber;
	}

	public void add( Feature feature ){
		this.features.add(feature);
	}
	
	public String getResults( String method ){
		StringBuffer buffer = new StringBuffer("print(\""+method+"\");\n");
		// The literal 10 is string-concatenated onto the method, so method "pagerank" reads the
		// file "pagerank10".
		buffer.append("randomDist <- c(scan(\""+Constants.nfsWorkFolder+"net"+this.networkNumber+"/random/"+method+10+"\",sep=\",\")); \n");
		int numberRes = 0;
		buffer.append("observed<-c(");
		
		for( Feature f: this.features ){
			FeatureAnalysis analysis = f.method2results.get(method);
			// Features that have no result for this method are reported and left out of the
			// observed vector and the count.
			if( analysis==null ){
				System.out.println("not found analysis for: "+method+" "+f );
				continue;
			}
				
			double res = analysis.getResult();
			// numberRes decides whether a comma goes first, producing e.g. "c(0.1,0.5)".
			if( numberRes==0 ){
				buffer.append( res );
			}else{
				buffer.append( ","+res );
			}
			numberRes++;
		}
		buffer.append(");\n");
		
		// With fewer than two observed values, only an empty plot is emitted.
		if( numberRes<2 ){
			buffer.append("print(\"plot.new()\");\n plot.new();\n");
		}else{
			// The axis limits span both the random density and the histogram, so both fit in the
			// same plot.
			buffer.append("densRand<-density(randomDist);\n");
			buffer.append("histo<-hist(observed,plot=FALSE);\n");
			buffer.append("left<-min(min(densRand$x),min(histo$breaks));\n");
			buffer.append("right<-max(max(densRand$x),max(histo$breaks));\n");
			buffer.append("bottom<-min(min(densRand$y),min(histo$density));\n");
			buffer.append("top<-max(max(densRand$y),max(histo$density));\n");
			buffer.append("plot(histo,main=\""+method+"\", xlim=c(left,right),ylim=c(bottom,top),freq=F);\n");
			buffer.append("lines(densRand,col='grey');\n");
		}
		return buffer.toString();
	}
	
	public String getResults( String method, int numGenes ){
		StringBuffer buffer = new StringBuffer("print(\""+method+"_"+numGenes+"\");\n");
		buffer.append("randomDist <- c(scan(\""+Constants.nfsWorkFolder+"net"+this.networkNumber+"/random/"+method+numGenes+"\",sep=\",\")); \n");
		// Infinite starting values mean no bound has been found, and they are tested before any
		// line is drawn.
		double upperBound = Double.POSITIVE_INFINITY;
		double lowerBound = Double.NEGATIVE_INFINITY;
		int numberRes = 0;
		buffer.append("observed<-c(");
		
		for( Feature f: this.features ){
			FeatureAnalysis analysis = f.method2results.get(method);
			if( analysis==null ){
				System.out.println("not found analysis for: "+method+" "+numGenes+" "+f );
				continue;
			}
			
			if( analysis.getNumberOfGenesUsed()==numGenes ){
				double res = analysis.getResult();
				if( numberRes==0 ){
					buffer.append( res );
				}else{
					buffer.append( ","+res );
				}
				numberRes++;
				
				// Among analyses with adjusted p of 0.05 or less, a negative distance mean raises
				// lowerBound to the largest such result and any other lowers upperBound to the
				// smallest. E.g. results -0.3 and -0.1 with negative means give lowerBound -0.1,
				// and 0.4 and 0.2 otherwise give upperBound 0.2.
				if( analysis.getBenjaminiHochbergPvalue()<=0.05 ){
					if( analysis.getDistanceMean()<0 ){
						if( res>lowerBound ){
							lowerBound=res;
						}
					}else{
						if( res<upperBound ){
							upperBound=res;
						}
					}
				}
			}
		}
		buffer.append(");\n");
		
		if( numberRes<2 ){
			buffer.append("print(\"plot.new()\");\n plot.new();\n");
		}else{
			buffer.append("d1<-density(randomDist);\n");
			// Both densities are recomputed with three times R's default bandwidth, which smooths
			// the curves.
			buffer.append("densRand<-density(randomDist,bw=d1$bw*3);\n");
			buffer.append("d2<-density(observed);\n");
			buffer.append("densObs<-density(observed,bw=d2$bw*3);\n");
			buffer.append("left<-min(min(densRand$x),min(densObs$x));\n");
			buffer.append("right<-max(max(densRand$x),max(densObs$x));\n");
			buffer.append("bottom<-min(min(densRand$y),min(densObs$y));\n");
			buffer.append("top<-max(max(densRand$y),max(densObs$y));\n");
			// The Java "\n" puts a real newline inside the R string literal, which R accepts, so
			// the title spans two lines.
			buffer.append("plot(densRand,main=\""+method+" - "+numGenes +"\nNumber Features:"+numberRes+"\",xlim=c(left,right),ylim=c(bottom,top));\n");
			if( lowerBound!=Double.NEGATIVE_INFINITY ){
				buffer.append("lowerBound<-"+lowerBound+";\n");
				buffer.append("abline( v=lowerBound, col='red' );\n");
			}
			if( upperBound!=Double.POSITIVE_INFINITY ){
				buffer.append("upperBound<-"+upperBound+";\n");
				buffer.append("abline( v=upperBound, col='red' );\n");
			}
			buffer.append("lines(densObs,col='blue');\n");
		}
		return buffer.toString();
	}
	
	/**
	 * Returns the internal list itself, so changes to it change this container.
	 */
	public ArrayList<Feature> getFeatures(){
		return this.features;
	}
		
	
	
}
