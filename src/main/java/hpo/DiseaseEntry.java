package hpo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import ontologizer.go.Term;

/**
 * This class represents an entry in the OMIM genotype2phenotype. Disease with
 * name, ID and the list of Annotations and those Terms that are associated with
 * the entry. It really is some kind of wrapper around an ArrayList<Term>
 * that provide some additional functions.
 */
public class DiseaseEntry {

  public static int count = 0;

  /**
   * the name of the disease
   */
  private String name;

  /**
   * the identifier of the disease
   */
  private DiseaseId diseaseId;

  /**
   * alternative names of the disease
   */
  private HashSet<String> alternativeNames = new HashSet<String>();

  /**
   * entries in OMIM are based on the symptoms of the disease, and so the
   * annotations collected here are the ones that are found to characterize the
   * disease
   */
  private ArrayList<Annotation> positiveAnnotations = new ArrayList<Annotation>();

  /**
   * NOT qualifier: describes that a particular phenotypic feature has been
   * explicitly excluded
   */
  private ArrayList<Annotation> negativeAnnotations = new ArrayList<Annotation>();

  /**
   * This static container is filled when a disease is written which is
   * annotated to an obsolete term.
   */
  public static ArrayList<String> obsoleteAnnotationWarningsContainer = new ArrayList<String>();

  /**
   * Constructor
   */
  public DiseaseEntry(DiseaseId diseaseIdent) {

    this.diseaseId = diseaseIdent;

  }

  /**
   *
   * @return The list of alternative names associated to this annotation
   */
  public HashSet<String> getAlternativeNames() {
    return this.alternativeNames;
  }

  /**
   *
   * @return the sorted alternative names joined by '|'
   */
  public String getAlternativeNamesAsString() {
    StringBuffer buf = new StringBuffer();
    boolean first = true;

    ArrayList<String> alternativeNamesAL = new ArrayList<String>(alternativeNames);
    Collections.sort(alternativeNamesAL);

    for (String s : alternativeNamesAL) {
      if (first) {
        buf.append(s);
        first = false;
      } else {
        buf.append("|" + s);
      }

    }
    return buf.toString();
  }

  /**
   *
   * @return the list of all terms that are associated to the disease
   */
  public ArrayList<Term> getAllAssociatedTerms() {
    ArrayList<Term> terms = new ArrayList<Term>();
    for (Annotation a : positiveAnnotations) {
      terms.add(a.getAnnotatedTerm());
    }
    return terms;
  }

  /**
   *
   * @return The name of the disease depicted by this entry.
   */
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name.toUpperCase();
  }

  public String getDiseaseIdAsString() {
    return this.diseaseId.toString();
  }

  public DiseaseId getDiseaseId() {
    return diseaseId;
  }

  /**
   * The important method that adds the Term for the DiseaseEntry If the
   * annotation exists already a record with exactly the same annotation, the
   * references are added to the existing annotation otherwise a new annotation
   * is created with the given references.
   *
   * This method should only be called with disease entries of evidence code
   * IEA/TAS. See addAnnotationReallyNew() for other entries.
   *
   * @param annotation
   */
  public void addAnnotation(Annotation annotation) {

    // first check whether there is already an annotation for this term with the same frequency modifier.
    for (Annotation a : positiveAnnotations) {

      if (!annotation.getDoesNotApplyModifier() && a.getAnnotatedTerm().equals(annotation.getAnnotatedTerm()) && a.getEvidenceCode().equals(annotation.getEvidenceCode()) &&
          a.getFrequencyModifier().equals(annotation.getFrequencyModifier())) {
        a.addReferences(annotation.getReferences());
        return;
      }

    }

    if (annotation.getDoesNotApplyModifier()) {

      boolean doAdd = true;
      for(Annotation a : negativeAnnotations) {
        if(a.getAnnotatedTerm().equals(annotation.getAnnotatedTerm()) && a.getEvidenceCode().equals(annotation.getEvidenceCode())) { //if there is a term annotation equal to this one, which is even from the same origin -> dont add!
          doAdd = false;
          break;
        }
      }

      if(doAdd) {
        negativeAnnotations.add(annotation);
      }
      return;
    } else {
      positiveAnnotations.add(annotation);
    }

    // * Cleanup procedure for annotations that imply IEA/TAS annotations. * //
    for (Annotation.EvidenceCode ev : Annotation.EvidenceCode.values()) {
      positiveAnnotations = HPOutils.cleanUpAssociation(this.positiveAnnotations,
        ev);
    }

  }

  /**
   * Adds the annotation to the DiseaseEntry unless an annotation with the same
   * Term is already in the list that has the same EvidenceCode or the
   * EvidenceCode PCS.
   *
   * @param annotation
   */
  public void addAnnotationReallyNew(Annotation annotation) {

    if (annotation.getDoesNotApplyModifier()) {

      for (Annotation a : negativeAnnotations) {

        if (a.getAnnotatedTerm().equals(annotation.getAnnotatedTerm())) {
          if (a.getEvidenceCode().equals(annotation.getEvidenceCode())) { //dont add if same EvidenceCode
            return;
          }

          if (a.getEvidenceCode().equals(Annotation.EvidenceCode.PCS)) { //dont add if more detailed EvidenceCode
            return;
          }
        }
      }

      negativeAnnotations.add(annotation);
    } else { // positive annotation

      for (Annotation a : positiveAnnotations) {
        if (a.getAnnotatedTerm().equals(annotation.getAnnotatedTerm())) {
          if (a.getEvidenceCode().equals(annotation.getEvidenceCode())) { //dont add if same EvidenceCode
            return;
          }

          if (a.getEvidenceCode().equals(Annotation.EvidenceCode.PCS)) { //dont add if more detailed EvidenceCode
            return;
          }
        }
      }

      positiveAnnotations.add(annotation);

    }

    // * Cleanup procedure for annotations that imply IEA/TAS annotations. * //
    for (Annotation.EvidenceCode ev : Annotation.EvidenceCode.values()) {
      positiveAnnotations = HPOutils.cleanUpAssociation(this.positiveAnnotations,
        ev);
    }

  }

  /**
   * Removes a specific annotation from this disease entry.
   *
   * @param annotation
   */
  public void removeAnnotation(Annotation annotation) {
    this.positiveAnnotations.remove(annotation);

  }

  /**
   *
   * @return The list of Annotations
   */
  public ArrayList<Annotation> getAnnotations() {
    return positiveAnnotations;
  }

  public String toString(boolean getNegative) {
    
    StringBuffer buffer = new StringBuffer();

    // * sort Terms inside DiseaseEntry * //
    Comparator<Annotation> comparator = new Comparator<Annotation>() {

      public int compare(Annotation o1, Annotation o2) {
        return o1.getAnnotatedTerm().getID().id - o2.getAnnotatedTerm().getID().id;
      }

    };

    ArrayList<Annotation> annotationsToWrite = new ArrayList<Annotation>();
    if(getNegative) {
      annotationsToWrite.addAll(negativeAnnotations);
    } else {
      annotationsToWrite.addAll(positiveAnnotations);
    }

    Collections.sort(annotationsToWrite, comparator);

    for (Annotation annotation : annotationsToWrite) {

      Term t = annotation.getAnnotatedTerm();
      if(t.isObsolete()) {
        String warning = " WARNING found annotation to obsolete term: " + t + " in entry: " + diseaseId;
        System.out.println(warning);
        obsoleteAnnotationWarningsContainer.add(warning);
        continue;
      }

      String evidence = annotation.getEvidenceCode().toString();
      String subOntology = "";
      if(annotation.getSubontology() == null) {
        System.err.println("WARNING: skipped annotation of term: " + t + " in disease: "
            + diseaseId + " because annotation.getSubontology() returned null! for annotation: " + annotation.getAnnotatedTerm());
        continue;
      }

      if(annotation.getSubontology().equals(
          HPOutils.Subontology.ORGANABNORMALITY)) {
        subOntology = "O";
      } else if(annotation.getSubontology().equals(
          HPOutils.Subontology.INHERITANCE)) {
        subOntology = "I";
      } else if(annotation.getSubontology().equals(
          HPOutils.Subontology.MODIFIER)) {
        subOntology = "C";
      } else if(annotation.getSubontology().equals(
          HPOutils.Subontology.MORTALITY_AGING)) {
        subOntology = "M";
      }

      String onsetModString = "";
      if(annotation.getOnsetModifier() != null) {
        onsetModString = annotation.getOnsetModifier().getIDAsString();
      }

      String qualifier = "";
      if(annotation.getDoesNotApplyModifier()) {
        qualifier = "NOT";
      }
      if(annotation.getModifier() != null && !annotation.getModifier().equals("")) {
        qualifier = annotation.getModifier();
      }

      buffer.append(this.diseaseId.getDiseaseDb()+"\t");
      buffer.append(this.diseaseId.getDiseaseIdInDb()+"\t");
      buffer.append(getName()+"\t");
      buffer.append(qualifier + "\t");
      buffer.append(t.getIDAsString() + "\t");
      buffer.append(annotation.getReferences() + "\t");
      buffer.append(evidence+"\t");
      buffer.append(onsetModString+"\t");
      buffer.append(annotation.getFrequencyModifier() + "\t");
      buffer.append("\t");
      buffer.append(subOntology+"\t");
      buffer.append(getAlternativeNamesAsString() + "\t");
      buffer.append(annotation.getDate() + "\t");
      buffer.append(annotation.getAssignedBy());
      buffer.append("\n");
    }

    return buffer.toString();

  }

  /*
   * Writes the entry in the Phenote format: Disease ID, Disease Name, Gene ID,
   * Gene Name, Genotype, Gene Symbol(s), Phenotype ID, Phenotype Name, Age of
   * Onset ID, Age of Onset Name, Evidence ID, Evidence Name, Frequency, Sex ID,
   * Sex Name, Negation ID, Negation Name, Description, Pub, Assigned by, Date
   * Created
   */
  public String toStringAsPhenote() {

    StringBuffer buffer = new StringBuffer();

    buffer.append("Disease ID\tDisease Name\tGene ID\tGene Name\tGenotype\tGene Symbol(s)\tPhenotype ID\tPhenotype Name\tAge of Onset ID\tAge of Onset Name\tEvidence ID\tEvidence Name\tFrequency\tSex ID\tSex Name\tNegation ID\tNegation Name\tDescription\tPub\tAssigned by\tDate Created\n");

    // * sort Terms inside DiseaseEntry * //
    Comparator<Annotation> comparator = new Comparator<Annotation>() {

      public int compare(Annotation o1, Annotation o2) {
        return o1.getAnnotatedTerm().getID().id - o2.getAnnotatedTerm().getID().id;
      }

    };
    Collections.sort(this.positiveAnnotations, comparator);


    ArrayList<Annotation> allAnnotations = new ArrayList<Annotation>(positiveAnnotations.size() + negativeAnnotations.size());
    allAnnotations.addAll(positiveAnnotations);
    allAnnotations.addAll(negativeAnnotations);

    for (Annotation annotation : allAnnotations) {

      Term t = annotation.getAnnotatedTerm();
      String evidence = annotation.getEvidenceCode().toString();
      String onsetModIDString = "";
      String onsetModNameString = "";
      if(annotation.getOnsetModifier() != null) {
        Term onsetMod = annotation.getOnsetModifier();
        onsetModIDString = onsetMod.getIDAsString();
        onsetModNameString = onsetMod.getName();
      }

      String not_qualifier = "";
      if(annotation.getDoesNotApplyModifier()) {
        not_qualifier = "NOT";
      }

      buffer.append(this.diseaseId.toString() + "\t"); //DiseaseID
      buffer.append(getName() + "\t"); //DiseaseName
      buffer.append("\t"); //Gene ID
      buffer.append("\t"); //Gene Name
      buffer.append("\t"); //Genotype
      buffer.append("\t"); //Gene symbols
      buffer.append(t.getIDAsString() + "\t"); //Phenotype ID
      buffer.append(t.getName() + "\t"); //Phenotype Name
      buffer.append(onsetModIDString+"\t"); // Age of OnSet ID
      buffer.append(onsetModNameString+"\t"); // Age of OnSet Name
      buffer.append(evidence + "\t"); //Evidence Code
      buffer.append(evidence + "\t"); //Evidence Name
      buffer.append(annotation.getFrequencyModifier() + "\t"); // Frequency
      buffer.append("\t"); // Sex ID
      buffer.append("\t"); // Sex Name
      buffer.append(not_qualifier + "\t"); // NOT Qualifier ID
      buffer.append(not_qualifier + "\t"); // NOT Qualifier Name
      buffer.append("\t"); // Description
      buffer.append(annotation.getReferences() + "\t"); //Reference(s)
      buffer.append(annotation.getAssignedBy() + "\t"); // ASSIGNED BY
      buffer.append(annotation.getDate()); // DATE CREATED
      buffer.append("\n");
    }

    return (buffer.toString());
  }

  /**
   * This method returns the list of Inheritance modifiers associated to this
   * annotation set. The list will be empty if none has been associated.
   * @return The list of Terms associated to this Disorder
   */
  public ArrayList<Term> getInheritanceAssociatedTerms() {

    ArrayList<Term> returning = new ArrayList<Term>();
    for (Annotation a : positiveAnnotations) {

      if (HPOutils.isInheritanceTerm(a.getAnnotatedTerm())) {
        returning.add(a.getAnnotatedTerm());
      }
    }

    HashSet<Term> uniqueTerms = new HashSet<Term>(returning);
    ArrayList<Term> uniqueTermsAL = new ArrayList<Term>();
    uniqueTermsAL.addAll(uniqueTerms);
    return HPOutils.cleanUpAssociation(uniqueTermsAL);
  }

  /**
   * This method returns the list of Inheritance annotations of this
   * annotation set. The list will be empty if none has been associated.
   * @return The list of Annotations associated to this Disorder
   */
  public ArrayList<Annotation> getInheritanceAnnotations() {

    ArrayList<Annotation> returning = new ArrayList<Annotation>();
    for (Annotation a : positiveAnnotations) {
      if(HPOutils.isInheritanceTerm(a.getAnnotatedTerm())) {
        returning.add(a);
      }
    }

    return returning;
  }

  /**
   *
   * @return the list of onset terms that are associated to this Ontology
   * If no association is found, no term will be returned
   */
  public ArrayList<Term> getOnsetAssociatedTerms() {

    ArrayList<Term> returning = new ArrayList<Term>();
    for (Annotation a : positiveAnnotations) {
      if (HPOutils.isModifierTerm(a.getAnnotatedTerm())) {
        returning.add(a.getAnnotatedTerm());
      }
    }

    // Remove duplicates and keep only the most specific terms.
    // @note ArrayList can hold duplicates and need special care when returning the list
    HashSet<Term> uniqueTerms = new HashSet<Term>(returning);
    ArrayList<Term> uniqueTermsAL = new ArrayList<Term>();
    uniqueTermsAL.addAll(uniqueTerms);
    return HPOutils.cleanUpAssociation(uniqueTermsAL);
  }

  /**
   * This method returns the list of Onset modifier annotations of this
   * annotation set. The list will be empty if none has been associated.
   * @return The list of Annotations associated to this Disorder
   */
  public ArrayList<Annotation> getOnsetAnnotations() {

    ArrayList<Annotation> returning = new ArrayList<Annotation>();
    for (Annotation a : positiveAnnotations) {
      if (HPOutils.isModifierTerm(a.getAnnotatedTerm())) {
        returning.add(a);
      }
    }

    return returning;
  }

  /**
   *
   * @return the list of organAbnormality terms that are associated to this
   * Ontology If no association is found, no term will be returned
   */
  public ArrayList<Term> getOrganAssociatedTerms() {

    ArrayList<Term> returning = new ArrayList<Term>();
    HashSet<Term> termsAdded = new HashSet<Term>();

    for (Annotation a : positiveAnnotations) {
      if (HPOutils.isOrganAbnormalityTerm(a.getAnnotatedTerm()) && !termsAdded.contains(a.getAnnotatedTerm())) {
        returning.add(a.getAnnotatedTerm());
        termsAdded.add(a.getAnnotatedTerm());
      }
    }

    // Remove duplicates and keep only the most specific terms.
    // @note ArrayList can hold duplicates and need special care when returning the list
    HashSet<Term> uniqueTerms = new HashSet<Term>(returning);
    ArrayList<Term> uniqueTermsAL = new ArrayList<Term>();
    uniqueTermsAL.addAll(uniqueTerms);
    return HPOutils.cleanUpAssociation(uniqueTermsAL);
  }

  /**
   * This method returns the list of organ abnormality annotations of this
   * annotation set. The list will be empty if none has been associated.
   * @return The list of Annotations associated to this Disorder
   */
  public ArrayList<Annotation> getOrganAnnotations() {

    ArrayList<Annotation> returning = new ArrayList<Annotation>();

    for (Annotation a : positiveAnnotations) {
      if (HPOutils.isOrganAbnormalityTerm(a.getAnnotatedTerm())) {
        returning.add(a);
      }
    }

    return returning;
  }

  /**
   * Adds the given alternative names, upper-cased unless they contain a URL.
   * Names equal to the disease name are skipped.
   */
  public void addAlternativeNames(ArrayList<String> alternativeNames) {
  if (this.alternativeNames == null) {
    this.alternativeNames = new HashSet<String>();
  }

    for (String s : alternativeNames) {
      if(!(s.contains("http:"))) {
        s = s.toUpperCase();
      }
      if (name != null && name.equals(s)) {
        continue;
      }
      this.alternativeNames.add(s);
    }
  }

  /**
   * Overrides hashCode method to return the code created by the disease ID,
   * since it identifies an entry
   */
  @Override
  public int hashCode() {
    return diseaseId.hashCode();
  }

  /**
   * Overrides equals method. Two objects of this class identify identically if
   * their disease IDs are identical
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof DiseaseEntry)) {
      return false;
    }
    DiseaseEntry otherEntry = (DiseaseEntry) obj;
    return otherEntry.diseaseId.equals(this.diseaseId);
  }

  public void removeAllAnnotations() {
    this.positiveAnnotations.clear();

  }

  public ArrayList<Annotation> getNegativeAnnotations() {
    return negativeAnnotations;
  }

}
