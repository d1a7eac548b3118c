/*
 * Pairs an ontology term with a frequency and an optional restriction to one sex.
 */
package hpo;

import ontologizer.go.Term;

public class FeatureWithFrequency {

    private Double frequency;
    private Term term;
    private boolean onlyMale;
    private boolean onlyFemale;

    public FeatureWithFrequency(Term term, double frequency, boolean onlyMale, boolean onlyFemale) {
        super();
        this.frequency = frequency;
        this.term = term;
        // At most one sex flag may be set; both true throws before any flag is stored.
        if (onlyMale&&onlyFemale) throw new RuntimeException("onlyMale & onlyFemale = true");
        this.onlyMale = onlyMale;
        this.onlyFemale = onlyFemale;
    }

    public Double getFrequency() {
        return frequency;
    }

    public Term getTerm() {
        return term;
    }

    public boolean isOnlyMale() {
        return onlyMale;
    }

    public boolean isOnlyFemale() {
        return onlyFemale;
    }

    @Override
    public String toString() {
        String s = term+"-"+frequency;
        if (onlyMale) s+="(only male)";
        if (onlyFemale) s+="(only female)";
        return s;
    }
}
