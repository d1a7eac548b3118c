/*
 * Holds a disease identifier with its score and sampled p-value, fixed at construction, plus an
 * exact p-value that is set later through its setter.
 */
package hpo;

/**
 * This class stores some results of an analysis.
 *
 */
public class ResultObject {
	private double score;
	private double rawPvalue;
	/**
	 * Not set by the constructor, so it reads 0.0 until setRawPvalueExact is called.
	 */
	private double rawPvalueExact;
	private String diseaseIdString;
	
	public ResultObject(double score,double rawPvalue,String diseaseIdString) {
		this.score=score;
		this.rawPvalue=rawPvalue;
		this.diseaseIdString=diseaseIdString;
	}
	
	@Override
	public String toString() {
		return "pexact:" + this.rawPvalueExact + " psampled:"+this.rawPvalue + " s:"+this.score +" mim: "+this.diseaseIdString;
	}
	
	public double getScore() {
		return score;
	}

	public double getRawPvalue() {
		return rawPvalue;
	}

	public String getDiseaseIdString() {
		return diseaseIdString;
	}
	
	public double getRawPvalueExact() {
		return rawPvalueExact;
	}

	public void setRawPvalueExact(double rawPvalueExact) {
		this.rawPvalueExact = rawPvalueExact;
	}
}
