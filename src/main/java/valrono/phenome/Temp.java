/*
 * Times a write and a read of a Jama matrix through BinaryMatrixIO and checks that the values
 * survive the round trip.
 */
package valrono.phenome;

import Jama.BinaryMatrixIO;
import Jama.Matrix;

import java.io.IOException;

public class Temp {

	public static void main(String[] args) throws IOException{

		String file = "/home/someuser/tmp/binmatrix.bin";

		// Only the first 100 columns get random values and the rest stay 0; isEqual compares
		// exactly that filled region.
		Matrix matrixOriginal = new Matrix(1000,1000);
		for (int i = 0; i < 1000; i++)
			for (int j = 0; j < 100; j++)
				matrixOriginal.set(i, j, Math.random());

		long start = System.currentTimeMillis();
		BinaryMatrixIO.writeMatrix(matrixOriginal, file);
		long timeWrite = System.currentTimeMillis() - start;

		start = System.currentTimeMillis();
		Matrix matrixRead = BinaryMatrixIO.readMatrix(file);
		long timeRead = System.currentTimeMillis() - start;

		System.out.println("Equal? : " + isEqual(matrixOriginal, matrixRead));
		System.out.println("time write: " + timeWrite);
		System.out.println("time read: " + timeRead);
	}
	
	private static boolean isEqual(Matrix m1, Matrix m2) {
		for (int i = 0; i < 1000; i++)
			for (int j = 0; j < 100; j++)
				if (m1.get(i,j) != m2.get(i,j)) return false;
		return true;
	}
}
