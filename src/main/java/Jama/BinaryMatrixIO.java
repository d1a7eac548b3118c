/*
 * Writes a Matrix to a binary file and reads one back. The layout is a fixed 8-byte tag, then the
 * row and column counts as big-endian ints, then every entry as an 8-byte big-endian double in
 * row-major order. writeMatrix batches entries through a static 32000-byte buffer via put8Bytes
 * and flushDataStream. readMatrix checks the tag, decodes the counts and fills a new Matrix one
 * 8-byte read at a time. The buffers, output stream and result matrix are all static fields, so
 * every call shares them.
 */
package Jama;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BinaryMatrixIO {

	private final static byte[] headerHead = {77,65,84,82,73,88,48,48};
	private final static byte[] inbuffer = new byte[8];
	private final static int OUTLENGTH = 32000;
	/**
	 * The buffer holds 4000 doubles, and 32000 is a multiple of 8, so put8Bytes flushes exactly
	 * when the buffer is full and never writes past its end.
	 */
	private final static byte[] outArray = new byte[OUTLENGTH];
	private static int curOutPos = 0;

	private static DataOutputStream out_ds;

	private static Matrix matrix;


	public static void writeMatrix(Matrix matrix, String where) throws IOException {
		out_ds = new DataOutputStream(new FileOutputStream(where));
		out_ds.write(headerHead);
		// row:
		out_ds.writeInt(matrix.getRowDimension());
		// column:
		out_ds.writeInt(matrix.getColumnDimension());

		for(int i = 0; i < matrix.getRowDimension(); i++){
			for(int j = 0; j < matrix.getColumnDimension(); j++){
				byte[] doubleAsByteArray = toByteArray(matrix.get(i, j));
				put8Bytes(doubleAsByteArray);
			}
		}
		// Writes whatever partial batch remains (e.g. 3 entries, 24 bytes) before the stream is
		// closed.
		flushDataStream();
		out_ds.close();
	}

	private static byte[] toByteArray(double data) {
		// Raw bits keep NaN payloads unchanged, and the bytes come out most significant first,
		// which is the order DataInputStream.readDouble expects in arr2double.
		long dataAsLong = Double.doubleToRawLongBits(data);
		return new byte[] { (byte) ((dataAsLong >> 56) & 0xff),
				(byte) ((dataAsLong >> 48) & 0xff),
				(byte) ((dataAsLong >> 40) & 0xff),
				(byte) ((dataAsLong >> 32) & 0xff),
				(byte) ((dataAsLong >> 24) & 0xff),
				(byte) ((dataAsLong >> 16) & 0xff),
				(byte) ((dataAsLong >> 8) & 0xff),
				(byte) ((dataAsLong >> 0) & 0xff), };
	}

	public static Matrix readMatrix(String where) throws IOException {
		try (BufferedInputStream source = new BufferedInputStream(new FileInputStream(where))) {
			byte[] header = new byte[16];
			int len = source.read(header);
			if(len < 16) throw new RuntimeException("Header of file to short!");

			for(int i = 0; i < headerHead.length; i++) {
				if(headerHead[i] != header[i]) {
					throw new RuntimeException("\nWrong header in File: " + where + "\nExpected Binary Format!\n\n");
				}
			}
			// all good we have a binary file with header
			if(inbuffer.length % 8 != 0) {
				throw new RuntimeException("Buffer size must be a multiple of 8");
			}
			// Decoded big-endian to match writeInt, so bytes 0,0,1,2 give 258 rows.
			int nrow = ((header[8] & 0xff)<<24) | ((header[9] & 0xff)<<16) | ((header[10] & 0xff)<<8) | (header[11] & 0xff);
			int ncol = ((header[12] & 0xff)<<24) | ((header[13] & 0xff)<<16) | ((header[14] & 0xff)<<8) | (header[15] & 0xff);
			matrix = new Matrix(nrow, ncol);

			int sourceLen = 0;
			int sourcePos = 0;
			for(int i = 0; i < nrow; i++) {
				for(int j = 0; j < ncol; j++) {
					if(sourcePos >= sourceLen) {
						// Each read fills the 8-byte buffer with one entry, and a short read
						// throws instead of decoding a partly filled value.
						sourceLen = source.read(inbuffer);
						if(sourceLen < 8) throw new RuntimeException("Unexpected end of file! File is corrupt!");
						sourcePos = 0;
					}
					matrix.set(i, j, arr2double(inbuffer));

					sourcePos += 8;
				}
			}

		}
		return matrix;
	}

	private static double arr2double(byte[] arr) throws IOException {
		//ByteArrayInputStream constructor takes a byte [] as a parameter ..
		ByteArrayInputStream byte_in = new ByteArrayInputStream(arr);

		//ByteArrayInputStream is a subclass of InputStream
		//So we can pass it to DataInputStream and then use the readDouble() function 
		DataInputStream data_in = new DataInputStream(byte_in);
		return data_in.readDouble();
	}

	private static void put8Bytes(byte[] data){
		for(int i = 0; i < 8; i++) {
			outArray[curOutPos++] = data[i];
		}
		if(curOutPos >= OUTLENGTH) {
			flushDataStream();
		}
	}

	private static void flushDataStream(){
		try {
			out_ds.write(outArray, 0, curOutPos);
			out_ds.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// Reset in finally so that a failed write leaves no old bytes counted for the next
			// call.
			curOutPos = 0;
		}
	}
}
