package ontologizer.go;

/**
 * A small stand-in for ontologizer.go.TermID, written from this project's callers:
 * an id "PREFIX:LOCAL" kept as written, with the numeric value of the local part.
 */
public class TermID {
	/** numeric value of the local part, 0 if that is not numeric */
	public final int id;

	private final String prefix;
	private final String text;

	TermID(String text) {
		this.text = text;
		int colon = text.indexOf(':');
		this.prefix = colon < 0 ? "" : text.substring(0, colon);
		String local = text.substring(colon + 1);
		this.id = local.matches("\\d{1,9}") ? Integer.parseInt(local) : 0;
	}

	public String getPrefix() {
		return prefix;
	}

	@Override
	public String toString() {
		return text;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof TermID && ((TermID) obj).text.equals(text);
	}

	@Override
	public int hashCode() {
		return text.hashCode();
	}
}
