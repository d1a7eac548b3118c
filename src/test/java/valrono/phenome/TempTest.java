/*
 * Checks the binary matrix round trip of the scratch program, which writes a matrix file and
 * prints whether the re-read matrix equals the original, and checks that reading a missing file
 * fails.
 */
package valrono.phenome;

import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;

import Jama.BinaryMatrixIO;
import testsupport.TestIO;

public class TempTest {

	@After
	public void cleanup() {
		TestIO.cleanup();
	}

	@Test
	public void binaryMatrixRoundTripKeepsValues() throws Exception {
		// The program writes this file itself, so it is tracked for cleanup.
		TestIO.track("/home/someuser/tmp/binmatrix.bin");
		String printed = TestIO.stdout(() -> Temp.main(new String[0]));
		assertTrue(printed, printed.contains("Equal? : true"));
	}

	@Test(expected = IOException.class)
	public void binaryMatrixReadOfMissingFileFails() throws Exception {
		// Reading a file that does not exist has to raise IOException.
		BinaryMatrixIO.readMatrix("/home/someuser/tmp/missing.bin");
	}
}
