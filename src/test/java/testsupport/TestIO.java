package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Writes the small inputs of a test at the paths a program reads, remembers what it created
 * (the topmost new directory, or the file itself) and removes it again; captures standard output.
 */
public class TestIO {

	private static final ArrayList<File> created = new ArrayList<File>();

	public interface Body {
		void run() throws Exception;
	}

	/** writes text to path, creating missing parent directories; both are removed by cleanup() */
	public static File write(String path, String text) throws IOException {
		File f = track(path);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** creates the missing parent directories of path and marks path (or its topmost new directory) for cleanup() */
	public static File track(String path) {
		File f = new File(path).getAbsoluteFile();
		File top = f;
		while (top.getParentFile() != null && !top.getParentFile().exists())
			top = top.getParentFile();
		f.getParentFile().mkdirs();
		created.add(top);
		return f;
	}

	public static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	public static void cleanup() {
		for (int i = created.size() - 1; i >= 0; i--)
			delete(created.get(i));
		created.clear();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				delete(c);
		f.delete();
	}

	/** runs body and returns what it printed to System.out */
	public static String stdout(Body body) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			body.run();
		} finally {
			System.setOut(old);
		}
		return buffer.toString("UTF-8");
	}
}
