package hpo;

import java.sql.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ontologizer.go.Term;

public class Annotation {

	/** HPO term ID */
	private Term annotatedTerm;
	/** Evidence code, can be IEA (inferred electronic annotation), ITM (imported from MGI), ICE (individual clinical experience),PCS (published clinical study), or TAS (traceable author statement). */
	private EvidenceCode evidenceCode;
	/** Modifier codes describe the set of patients in which a feature is associated with an onset date that falls into that particular onset range */
	private Term onsetModifier;
	/** Frequency modifier. */
	private String frequencyModifier;
	/** Modifier Annotation */
	private String modifier;
	private HPOutils.Subontology  subontology;
	/** Assigner of corresponding HPO annotation */
	private String assignedBy;
	/** True if the feature does not apply to cases of the disorder reported in the reference source */
	private boolean doesNotApplyModifier;
	/** Reference source for the annotation. */
	private String references;
	private String date;
	private Date dateSql;

	public static enum EvidenceCode {IEA, ITM, ICE, PCS, TAS};

	public Annotation(Term annotatedTerm, EvidenceCode evidenceCode, Term onsetTerm, String frequencyModifier, HPOutils.Subontology subontology, boolean doesNotApplyModifier, String references, String assignedBy){

		if(subontology == null){
			System.err.println("subontology came with null for term: "+annotatedTerm);
			System.exit(1);
		}

		this.annotatedTerm = annotatedTerm;
		this.evidenceCode = evidenceCode;
		if(onsetTerm != null){
			onsetModifier = onsetTerm;
		}
		this.frequencyModifier = frequencyModifier.trim();
		this.subontology = subontology;
		this.assignedBy = assignedBy;
		this.doesNotApplyModifier = doesNotApplyModifier;
		this.references = references;
	}

	public Term getAnnotatedTerm() {		
		return annotatedTerm;
	}

	public EvidenceCode getEvidenceCode() {
		return evidenceCode;
	}

	public Term getOnsetModifier() {
		return onsetModifier;
	}

	public String getFrequencyModifier() {
		return frequencyModifier;
	}

	public HPOutils.Subontology getSubontology(){
		return subontology;
	}

	public String getAssignedBy(){
		return assignedBy;
	}

	public boolean getDoesNotApplyModifier(){
		return doesNotApplyModifier;
	}

	public String getReferences(){
		return references;
	}

	public void setDate(String date) {
		this.date = date;
		String dateInCoolFormat = date.replaceAll("\\.","-");
		dateSql = java.sql.Date.valueOf(dateInCoolFormat);
	}

	public String getDate() {
		return date;
	}

	public Date getDateAsSqlDate(){
		return dateSql;
	}

	private static final Pattern nSlashMPattern = Pattern.compile("(\\d+)/(\\d+)");
	private static final Pattern rangePattern = Pattern.compile("(\\d+)-(\\d+)");

	/**
	 * Returns the frequency of an annotation as a percentage value between 0 and 100. <br/>
	 * Hereby n out of m of the string is represented by (n/m) *100.<br/>
	 * '5 of 14' -> (5/14) * 100 = 35.71428571428571<br/>
	 * If no frequency term is given, then 100 percent is returned.<br/><br/>
	 * 
	 * It is also possible to use a percentage range fo representing the frequency as in:<br/>
	 * '21-70%'
	 *  @return double
	 */
	public double getFrequencyModifierAsDouble(){

		if(frequencyModifier==null || frequencyModifier.equals(""))
			return(100);
		
		String frequencyMod = frequencyModifier.replaceAll(" of ", "/");
		frequencyMod = frequencyMod.replaceAll("\\s+", "");
		frequencyMod = frequencyMod.toUpperCase();
		frequencyMod = frequencyMod.replaceAll("%", "");
		
		try{
			Matcher matcherNslashM = nSlashMPattern.matcher(frequencyMod);
			if(matcherNslashM.find()){
				String nStr = matcherNslashM.group(1);
				String mStr = matcherNslashM.group(2);
				double n = Double.parseDouble(nStr);
				double m = Double.parseDouble(mStr);
				double frequency = (n/m)*100;
				return(frequency);
			}

			Matcher matcherRange = rangePattern.matcher(frequencyMod);
			if(matcherRange.find()){
				String startStr = matcherRange.group(1);
				String endStr = matcherRange.group(2);
				double start = Double.parseDouble(startStr);
				double end = Double.parseDouble(endStr);
				double frequency = (start+end)/2;
				return(frequency);
			}

			double frequency = Double.parseDouble(frequencyMod);
			return(frequency);

		} catch (NumberFormatException e){
			if(frequencyMod.equals("VERYRARE"))
				return(1);
			if(frequencyMod.equals("RARE"))
				return(5);
			if(frequencyMod.equals("OCCASIONAL"))
				return(7.5);
			if(frequencyMod.equals("FREQUENT"))
				return(33);
			if(frequencyMod.equals("TYPICAL"))
				return(50);
			if(frequencyMod.equals("COMMON"))
				return(75);
			if(frequencyMod.equals("HALLMARK"))
				return(90);
			if(frequencyMod.equals("OBLIGATE"))
				return(100);
			System.out.println("no valid frequency modifier: "+frequencyModifier);
			return(100);
		}
	}

	public void addReferences(String newReferences) {
		newReferences = newReferences.trim();
		if(newReferences.equals(""))
			return;
		if(newReferences.equals(references))
			return;
		if(newReferences.contains(references))
			return;
		if(references.contains(newReferences))
			return;
		references = references+","+newReferences;
	}

	public void setModifier(String modifier) {
		this.modifier = modifier;
	}

	public String getModifier() {
		return modifier;
	}
}
