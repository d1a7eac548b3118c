/*
 * Checks the area under the ROC curve for four scored points, two positive and two negative, and
 * the curve points written to the given writer.
 */
package roc;

import static org.junit.Assert.assertEquals;

import java.io.BufferedWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class RocAnalysisTest {

	@Test
	public void areaUnderRocCurveCountsTiesHalfAndWritesThePoints() throws Exception {
		ArrayList<DataPoint> data = new ArrayList<DataPoint>(Arrays.asList(new DataPoint(0.9f, (short) 1),
				new DataPoint(0.5f, (short) 1), new DataPoint(0.5f, (short) 0), new DataPoint(0.1f, (short) 0)));
		StringWriter text = new StringWriter();
		BufferedWriter out = new BufferedWriter(text);
		// Of the four positive–negative pairs, three are ordered correctly and one ties at 0.5,
		// counting half: 3.5 / 4 = 0.875.
		assertEquals(0.875, new RocAnalysis(data, "test", true).getAucRoc(out), 1e-12);
		out.close();
		assertEquals("AUC\t0.875\n0.0\t0.0\n0.0\t0.5\n0.5\t1.0\n1.0\t1.0\n", text.toString());
		// not ascending: walks the scores from low to high
		assertEquals(0.125, new RocAnalysis(data, "test", false).getAucRoc(null), 1e-12);
	}
}
