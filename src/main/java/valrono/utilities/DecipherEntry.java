/*
 * Collects the HPO annotations of one DECIPHER syndrome, keeping positive and negated annotations
 * in two separate lists, and renders them as tab-separated annotation lines. addAnnotation filters
 * duplicates as it adds, and toString writes the positive annotations sorted by term id, followed
 * by the negated ones in the order they were added.
 */
package valrono.utilities;

import hpo.Annotation;
import hpo.HPOutils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import ontologizer.go.Term;

/**
 * Wrapper for a decipher entry. This entry contains the syndrome number and the list of associated HPO annotations.
 */
public class DecipherEntry {
	int syndromeNumber;
	String title;
	private ArrayList<Annotation> annotations=new ArrayList<Annotation>();
	
	private ArrayList<Annotation> negativeAnnotations=new ArrayList<Annotation>();
	
	public DecipherEntry(int syndromeNumber, String title){
		this.syndromeNumber=syndromeNumber;
		this.title=title;
	}

	/**
	 * An annotation that equals a positive one in term, evidence code, frequency and references is
	 * rejected first, even if it is negated.
	 */
	public void addAnnotation(Annotation annotation) {
		// check that annotation not there yet
		for(Annotation a:this.annotations){
			if(a.getAnnotatedTerm().equals(annotation.getAnnotatedTerm())
					&& a.getEvidenceCode().equals(annotation.getEvidenceCode())
					&& a.getFrequencyModifier().equals(annotation.getFrequencyModifier())
					&& a.getReferences().equals(annotation.getReferences())
					){
				System.out.println("______________________________");
				System.out.println("don't add in  :"+this.syndromeNumber);
				System.out.println(a.getAnnotatedTerm()+" = "+annotation.getAnnotatedTerm());
				System.out.println(a.getEvidenceCode()+" = "+annotation.getEvidenceCode());
				System.out.println(a.getFrequencyModifier()+" = "+annotation.getFrequencyModifier());
				System.out.println(a.getReferences()+" = "+annotation.getReferences());
				
				return;
			}
		}
		
		
		// check if annotation is negated
		if(annotation.getDoesNotApplyModifier()){
			// here add to negative list
			boolean doAdd=true;
			// A negated annotation is only kept when no negated annotation with the same term and
			// evidence code exists yet; frequency and references are not compared here.
			for(Annotation a : this.negativeAnnotations){
				if(a.getAnnotatedTerm().equals(annotation.getAnnotatedTerm()) && 
						a.getEvidenceCode().equals(annotation.getEvidenceCode())){
					doAdd=false;
					break;
				}
			}
			if(doAdd) this.negativeAnnotations.add(annotation);
		}
		
		// add to the lists
		else{
			this.annotations.add(annotation);
			// clean up the associations for every evidence code
			for(Annotation.EvidenceCode ev : Annotation.EvidenceCode.values()){
				// The positive list is replaced by the result of HPOutils.cleanUpAssociation,
				// applied once for each evidence code in turn, every time an annotation is added.
				annotations=HPOutils.cleanUpAssociation(annotations, ev);
			}
		}
		
	}

	@Override
	public String toString(){
		StringBuffer buffer= new StringBuffer();
		
		// The positive list is sorted in place, so calling toString changes the order that the
		// entry keeps.
		Collections.sort(this.annotations, new Comparator<Annotation>() {
			@Override
			public int compare(Annotation o1, Annotation o2) {
				return o1.getAnnotatedTerm().getID().id-o2.getAnnotatedTerm().getID().id;
			}
		});
		
		ArrayList<Annotation> allAnnotations = new ArrayList<Annotation>(annotations.size()+negativeAnnotations.size());
		allAnnotations.addAll(annotations);
		allAnnotations.addAll(negativeAnnotations);
		
		for(Annotation annotation : allAnnotations){
			Term t=annotation.getAnnotatedTerm();
			String evidence=annotation.getEvidenceCode().toString();
			String subOntology=""; 
			// Subontologies other than these three leave the column empty.
			if(annotation.getSubontology().equals(HPOutils.Subontology.ORGANABNORMALITY)){
				subOntology="O";
			// insert subontologies accordingly
			}else if(annotation.getSubontology().equals(HPOutils.Subontology.INHERITANCE)){
				subOntology="I";
			}else if(annotation.getSubontology().equals(HPOutils.Subontology.MODIFIER)){
				subOntology="C";
			}
			
			
			String onsetModString="";
			if(annotation.getOnsetModifier()!=null){
				onsetModString=annotation.getOnsetModifier().getIDAsString();
			}
			
			String qualifier="";
			if(annotation.getDoesNotApplyModifier()) qualifier="NOT";
			
			// Every line has 14 tab-separated columns; the "with" and "aspect" columns are always
			// empty.
			buffer.append("DECIPHER\t");
			buffer.append(this.syndromeNumber+"\t");
			buffer.append(this.title+"\t");
			buffer.append(qualifier+"\t");
			buffer.append(t.getIDAsString()+"\t");
			buffer.append(annotation.getReferences()+"\t");
			buffer.append(evidence+"\t");
			buffer.append(onsetModString+"\t");
			buffer.append(annotation.getFrequencyModifier()+"\t");
			buffer.append("\t"); // with
			buffer.append(subOntology+"\t");
			buffer.append("\t"); // aspect
			buffer.append(annotation.getDate()+"\t");
			buffer.append(annotation.getAssignedBy());
			buffer.append("\n");
		}
		
		return buffer.toString();
	}
}
