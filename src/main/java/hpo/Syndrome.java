/*
 * Holds one syndrome's name, disease ID and frequency-weighted features, and draws simulated
 * patients from them. generatePatient first samples features by their frequency until enough terms
 * remain. It then, if asked, replaces each term with a random more general ancestor, and finally,
 * if asked, adds random terms unrelated to the syndrome as noise. HPOutils.cleanUpAssociation is
 * applied after every step. All instances share one time-seeded Random, so patients differ between
 * runs.
 */
package hpo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

import ontologizer.go.Term;

public class Syndrome {
	private static final Random random = new Random(System.currentTimeMillis());

	private String syndromeName = null;
	private ArrayList<FeatureWithFrequency> features = new ArrayList<FeatureWithFrequency>();
	private DiseaseId syndromeDiseaseId;
	
	public Syndrome(String syndromeName, DiseaseId omimId) {
		this.syndromeName = syndromeName;
		this.syndromeDiseaseId = omimId;
	}

	public String getSyndromeName() {
		return syndromeName;
	}
	public void addFeature(FeatureWithFrequency feature) {
		features.add(feature);
	}

	public ArrayList<FeatureWithFrequency> getFeatures() {
		return features;
	}
	
	public DiseaseId getSyndromeDiseaseId() {
		return syndromeDiseaseId;
	}
	
	/**
	 * The loop condition counts the list as returned by cleanUpAssociation after each sampling
	 * round. Later rounds add to the same list, so a term can be drawn more than once.
	 */
	public ArrayList<Term> generatePatient(boolean mapTermsUp, boolean addNoise, int minimalNumberOfOriginalTerms) {
		ArrayList<Term> featuresOfPatient = new ArrayList<Term>();

		// Sex is drawn once per patient with even odds.
		boolean isMale = random.nextDouble() >= 0.5;
		// Clipped to the feature count: a syndrome with 2 features asks for at most 2. Features
		// excluded by the organ or sex checks still count here, so the 5000-round guard stops
		// rounds that can never reach the target.
		if (minimalNumberOfOriginalTerms > features.size()) {
			minimalNumberOfOriginalTerms = features.size();
		}
		int timesInLoop = 0;
		while (featuresOfPatient.size() < minimalNumberOfOriginalTerms) {
			timesInLoop++;
			if (timesInLoop > 5000) {
				System.out.println("this.features: " + features.size() + " --> "+ features);
				System.out.println("minimalNumber: " + minimalNumberOfOriginalTerms);

				throw new RuntimeException("error generating patient: " + features);
			}
			for (FeatureWithFrequency feature : features) {
				if (!HPOutils.isOrganAbnormalityTerm(feature.getTerm())) {
					continue;
				}

				if ((isMale && feature.isOnlyFemale()) ||
						(!isMale && feature.isOnlyMale())) {
					continue;
				}

				double randomNumber = random.nextDouble();
				// A feature with frequency 0.3 enters a given round with probability 0.3.
				if (randomNumber < feature.getFrequency()) {
					featuresOfPatient.add(feature.getTerm());
				}
			}
			featuresOfPatient = HPOutils.cleanUpAssociation(featuresOfPatient);
		}
		
		System.out.println("before noising patient i have: " + featuresOfPatient);
		
		if (mapTermsUp) {		
			ArrayList<Term> newPatiensFeatures = new ArrayList<Term>();
			for (Term feature : featuresOfPatient) {
				// Candidates are slim-graph ancestors minus the root, the term itself and the
				// level-one terms, and one is chosen at random. Example: ancestors {root,
				// level-one term, A, B, term} leave A or B. If no candidate remains, the term is
				// kept.
				ArrayList<Term> ancestors = new ArrayList<Term>(HPOutils.organAbnormalitySubgraphSlim.getAncestors(feature));
				ancestors.remove(HPOutils.organAbnormalitySubgraph.getRootTerm());
				ancestors.remove(feature);
				HashSet<Term> termsBelowRoot = HPOutils.getLevelOneBelowOrganAbnormalityTermsAsTerm();
				for (Term term : termsBelowRoot) {
					ancestors.remove(term);
				}
				
				if (ancestors.size() >= 1) {
					Collections.shuffle(ancestors);
					newPatiensFeatures.add(ancestors.get(0));
				} else {
					newPatiensFeatures.add(feature);
				}
			}

			featuresOfPatient = newPatiensFeatures;
			featuresOfPatient = HPOutils.cleanUpAssociation(featuresOfPatient);			
			System.out.println("after mapping up terms: " + featuresOfPatient);

		}
		
		if (addNoise) {
			
			// One noise term per four features, at least one: 9 features give 2, while 2 or 7 give
			// 1.
			int numberOfRandomTerms = featuresOfPatient.size()/4;
			if (numberOfRandomTerms < 1) {
				numberOfRandomTerms = 1;
			}
			// Noise may not be any syndrome feature or a slim ancestor of one, so the added terms
			// are unrelated to the syndrome.
			HashSet<Term> allTermsOfSyndromInclTransitive = new HashSet<Term>();
			for (FeatureWithFrequency f : features) {
				allTermsOfSyndromInclTransitive.add(f.getTerm());
				allTermsOfSyndromInclTransitive.addAll(HPOutils.organAbnormalitySubgraphSlim.getAncestors(f.getTerm()));
			}
			if (numberOfRandomTerms > 0) {
				ArrayList<Term> allTerms = new ArrayList<Term>();
				for (Term t : HPOutils.organAbnormalitySubgraph) {
					allTerms.add(t);
				}
				allTerms.remove(HPOutils.organAbnormalitySubgraph.getRootTerm());

				ArrayList<Term> randomTerms = new ArrayList<Term>(numberOfRandomTerms);
				// Draws with replacement from all non-root terms, so the same noise term can be
				// added twice. The loop ends only once enough terms outside the syndrome's set
				// have been drawn.
				while (randomTerms.size() < numberOfRandomTerms) {
					int randomIdx = random.nextInt(allTerms.size());
					Term randomTerm = allTerms.get(randomIdx);
					if (allTermsOfSyndromInclTransitive.contains(randomTerm)) {
						continue;
					}
					randomTerms.add(randomTerm);
				}


				featuresOfPatient.addAll(randomTerms);
				System.out.println("add random terms: " + randomTerms);
				featuresOfPatient = HPOutils.cleanUpAssociation(featuresOfPatient);
			}
		}
		
		return featuresOfPatient;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(syndromeName + "(" + syndromeDiseaseId + ")" + "\n");
		for (FeatureWithFrequency f : features) {
			buffer.append(f + "\n");
		}
		return buffer.toString();
	}
}
