/*
 * Builds a six-term ontology with four diseases and derives information content from their disease
 * sets. It then checks the concept measures Resnik, Lin and Jiang, each with and without GraSM,
 * and the object measures against values worked out by hand. setUp fills the static fields once
 * for all tests, and most expected numbers are built from these logarithms.
 */
package hpo.similarity;

import static org.junit.Assert.assertEquals;
import static testsupport.HpoFixture.term;
import hpo.DiseaseId;
import hpo.similarity.concepts.ConceptSimilarityMeasure;
import hpo.similarity.concepts.JiangSimilarity;
import hpo.similarity.concepts.LinSimilarity;
import hpo.similarity.concepts.ResnikSimilarity;
import hpo.similarity.objects.InformationContentObjectSimilarity;
import hpo.similarity.objects.ObjectSimilarity;
import hpo.similarity.objects.SimpleFeatureVectorSimilarity;
import hpo.similarity.objects.TermOverlapSimilarity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ontologizer.go.OBOParser;
import ontologizer.go.Ontology;
import ontologizer.go.Term;
import ontologizer.go.TermContainer;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestIO;

public class SimilarityTest {

	/** R <- A, B;  C, E <- A and B;  D <- C (D has no disease) */
	private static final String OBO = "format-version: 1.2\n" + term("HP:0000001", "R")
			+ term("HP:0000002", "A", "HP:0000001") + term("HP:0000003", "B", "HP:0000001")
			+ term("HP:0000004", "C", "HP:0000002", "HP:0000003") + term("HP:0000005", "D", "HP:0000004")
			+ term("HP:0000006", "E", "HP:0000002", "HP:0000003");
	/**
	 * IC values of the fixture: A holds 2 of the 4 diseases and gets ln 2, C and E hold 1 and get
	 * ln 4, B holds 3 and gets ln(4/3), and R holds all four and gets 0.
	 */
	private static final double LN2 = Math.log(2), LN4 = Math.log(4), LN43 = Math.log(4 / 3d);

	private static Ontology onto;
	private static Term r, a, b, c, d, e;
	private static HashMap<Term, Double> ic;

	@BeforeClass
	public static void setUp() throws Exception {
		// The parser reads from a path, so the OBO text goes through a temporary file that is
		// deleted as soon as parsing is done.
		OBOParser parser = new OBOParser(TestIO.write(System.getProperty("java.io.tmpdir") + "/similarity_test/sim.obo", OBO).getPath());
		parser.doParse();
		TestIO.cleanup();
		onto = new Ontology(new TermContainer(parser.getTermMap(), parser.getFormatVersion(), parser.getDate()));
		r = onto.getTerm("HP:0000001"); a = onto.getTerm("HP:0000002"); b = onto.getTerm("HP:0000003");
		c = onto.getTerm("HP:0000004"); d = onto.getTerm("HP:0000005"); e = onto.getTerm("HP:0000006");
		// diseases 1 (at C) and 2 (at E), 3 (at B), 4 (at R), propagated upwards
		HashMap<Term, HashSet<DiseaseId>> term2diseases = new HashMap<Term, HashSet<DiseaseId>>();
		// Each set already holds the diseases of the term's descendants, so the sets grow toward
		// the root; D gets no entry.
		term2diseases.put(r, ids("1", "2", "3", "4"));
		term2diseases.put(b, ids("1", "2", "3"));
		term2diseases.put(a, ids("1", "2"));
		term2diseases.put(c, ids("1"));
		term2diseases.put(e, ids("2"));
		ic = SimilarityUtilities.computeInformationContent(onto, term2diseases);
	}

	private static HashSet<DiseaseId> ids(String... omims) {
		HashSet<DiseaseId> s = new HashSet<DiseaseId>();
		for (String o : omims) {
			s.add(new DiseaseId("OMIM", o));
		}
		return s;
	}

	private static ArrayList<Term> list(Term... terms) {
		return new ArrayList<Term>(Arrays.asList(terms));
	}

	@Test
	public void informationContentCoversEveryTerm() {
		assertEquals(6, ic.size());
		assertEquals(0.0, ic.get(r), 1e-12);
		assertEquals(LN43, ic.get(b), 1e-12);
		// D has no disease: -ln(1/maxFreq)
		assertEquals(LN4, ic.get(d), 1e-12);
	}

	@Test
	public void conceptMeasuresLazyAndPrecomputed() {
		ConceptSimilarityMeasure[] measures = {new ResnikSimilarity(onto, ic), new LinSimilarity(onto, ic), new JiangSimilarity(onto, ic)};
		// MICA of C and E is A
		assertEquals(LN2, measures[0].computeSimilarity(c, e), 1e-12);
		// Lin: 2·IC(A)/(IC(C)+IC(E)) = 2ln2/(2ln4) = 0.5. Jiang: 1/(1 + IC(C) + IC(E) − 2·IC(A)) =
		// 1/(1 + 4ln2 − 2ln2) = 1/(1 + ln4).
		assertEquals(0.5, measures[1].computeSimilarity(c, e), 1e-12);
		assertEquals(1 / (1 + LN4), measures[2].computeSimilarity(c, e), 1e-12);
		// a term is its own ancestor: MICA(D, C) = C
		assertEquals(LN4, measures[0].computeSimilarity(d, c), 1e-12);
		// R against itself is expected to give 1.0 although both ICs are 0, while R against A
		// gives 0 because their MICA is R.
		assertEquals(1.0, measures[1].computeSimilarity(r, r), 1e-12);
		assertEquals(0.0, measures[1].computeSimilarity(r, a), 1e-12);
		// GraSM: A, B and R are all disjunctive common ancestors of C and E
		assertEquals((LN2 + LN43) / 3, measures[0].computeGrasmSimilarity(c, e), 1e-12);
		// D and C: D reaches A, B and R only through the MICA C, so only C counts
		assertEquals(LN4, measures[0].computeGrasmSimilarity(d, c), 1e-12);
		Term[] all = {r, a, b, c, d, e};
		for (ConceptSimilarityMeasure m : measures) {
			// The 36 ordered term pairs, each with a plain and a GraSM score, fill the 72 slots.
			// They are computed before the precompute calls so the lookups can be compared with
			// the on-demand values.
			double[] lazy = new double[72];
			int k = 0;
			for (Term x : all) {
				for (Term y : all) {
					lazy[k++] = m.computeSimilarity(x, y);
					lazy[k++] = m.computeGrasmSimilarity(x, y);
				}
			}
			m.doPrecomputeScores();
			m.doPrecomputeGrasmScores();
			k = 0;
			for (Term x : all) {
				for (Term y : all) {
					assertEquals(lazy[k++], m.computeSimilarity(x, y), 1e-12);
					assertEquals(lazy[k++], m.computeGrasmSimilarity(x, y), 1e-12);
				}
			}
		}
	}

	@Test
	public void objectSimilarities() {
		ResnikSimilarity resnik = new ResnikSimilarity(onto, ic);
		ObjectSimilarity asym = new InformationContentObjectSimilarity(resnik, false, false);
		ObjectSimilarity sym = new InformationContentObjectSimilarity(resnik, true, false);
		// C -> {E, B}: best LN2;  {E, B} -> C: (LN2 + LN43) / 2
		assertEquals(LN2, asym.computeObjectSimilarity(list(c), list(e, b)), 1e-12);
		// The symmetric variant averages the two directions: (ln2 + (ln2 + ln(4/3))/2)/2.
		assertEquals((LN2 + (LN2 + LN43) / 2) / 2, sym.computeObjectSimilarity(list(c), list(e, b)), 1e-12);
		// An empty first list is expected to score exactly 0.
		assertEquals(0.0, sym.computeObjectSimilarity(list(), list(c)), 0);
		// With GraSM switched on, C against E takes the GraSM concept score, the mean of the ICs
		// of A, B and R.
		assertEquals((LN2 + LN43) / 3, new InformationContentObjectSimilarity(resnik, false, true).computeObjectSimilarity(list(c), list(e)), 1e-12);

		// shared ancestors without the root: {A, B}
		TermOverlapSimilarity overlap = new TermOverlapSimilarity(onto, onto.getSlimGraphView(), false);
		TermOverlapSimilarity normalized = new TermOverlapSimilarity(onto, onto.getSlimGraphView(), true);
		assertEquals(2.0, overlap.computeObjectSimilarity(list(c), list(e)), 0);
		// C and E each have three ancestors below the root, {C, A, B} and {E, A, B}, so sharing
		// two gives 2/3 when normalized. R and E share nothing below the root, hence 0.
		assertEquals(2 / 3d, normalized.computeObjectSimilarity(list(c), list(e)), 1e-12);
		assertEquals(0.0, normalized.computeObjectSimilarity(list(r), list(e)), 0);
		// The lists {C, E} and {E, B} have one term in common, E, and the expected score is 1.0.
		assertEquals(1.0, new SimpleFeatureVectorSimilarity().computeObjectSimilarity(list(c, e), list(e, b)), 0);
	}
}
