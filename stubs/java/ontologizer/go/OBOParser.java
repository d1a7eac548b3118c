package ontologizer.go;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A small stand-in for ontologizer.go.OBOParser, written from this project's callers:
 * reads the header (format-version, date) and the [Term] stanzas of an OBO 1.2 file.
 * Other tags and stanzas are passed over. Malformed stanzas are skipped; the terms read
 * stay available when doParse reports them with an OBOParserException.
 */
public class OBOParser {
	private final String filename;
	private final LinkedHashMap<String, Term> terms = new LinkedHashMap<String, Term>();
	private String formatVersion;
	private String date;
	private int errors;
	private String firstError;

	public OBOParser(String filename) {
		this.filename = filename;
	}

	/** flags are ignored: everything is always parsed */
	public OBOParser(String filename, int flags) {
		this(filename);
	}

	public String doParse() throws IOException, OBOParserException {
		terms.clear();
		formatVersion = null;
		date = null;
		errors = 0;
		firstError = null;
		int lineNo = 0;
		String stanza = null;
		ArrayList<String[]> tags = new ArrayList<String[]>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename), StandardCharsets.UTF_8));
		try {
			for (String line = in.readLine(); ; line = in.readLine()) {
				lineNo++;
				String l = line == null ? null : stripComment(line).trim();
				if (l != null && l.isEmpty())
					continue;
				if (l == null || l.startsWith("[")) {
					if ("Term".equals(stanza))
						addTerm(tags, lineNo);
					if (l == null)
						break;
					stanza = l.endsWith("]") ? l.substring(1, l.length() - 1).trim() : l;
					tags.clear();
					continue;
				}
				int colon = l.indexOf(':');
				if (colon <= 0) {
					error("line " + lineNo + " has no tag: " + line);
					if ("Term".equals(stanza)) tags.add(null);
					continue;
				}
				String tag = l.substring(0, colon).trim();
				String value = stripModifiers(l.substring(colon + 1).trim());
				if (stanza == null) {
					if (tag.equals("format-version")) formatVersion = value;
					else if (tag.equals("date")) date = value;
				} else
					tags.add(new String[] { tag, value });
			}
		} finally {
			in.close();
		}
		if (errors > 0)
			throw new OBOParserException(errors + " malformed line(s) or stanza(s) in " + filename + ", first: " + firstError
					+ " (" + terms.size() + " terms kept)");
		int obsolete = 0;
		for (Term t : terms.values())
			if (t.obsolete) obsolete++;
		return "Parsed " + terms.size() + " terms (" + obsolete + " obsolete) from " + filename
				+ ", format-version: " + formatVersion + ", date: " + date;
	}

	private void error(String message) {
		errors++;
		if (firstError == null) firstError = message;
	}

	/** adds the term of one [Term] stanza (a null entry marks a malformed line), or notes why it is malformed */
	private void addTerm(ArrayList<String[]> tags, int lineNo) {
		Term term = null;
		for (String[] tv : tags)
			if (tv == null)
				return;
			else if (tv[0].equals("id")) {
				if (term != null || tv[1].isEmpty()) {
					error("bad or second id in [Term] stanza before line " + lineNo);
					return;
				}
				term = new Term(tv[1], tv[1]);
			}
		if (term == null) {
			error("[Term] stanza without id before line " + lineNo);
			return;
		}
		for (String[] tv : tags) {
			String tag = tv[0], value = tv[1], token = value.split("\\s+")[0];
			if (tag.equals("name")) term.name = value;
			else if (tag.equals("is_a")) term.parents.add(new TermID(token));
			else if (tag.equals("alt_id")) term.alternatives.add(new TermID(token));
			else if (tag.equals("equivalent_to")) term.equivalents.add(new TermID(token));
			else if (tag.equals("def")) term.definition = quoted(value);
			else if (tag.equals("synonym") || tag.endsWith("_synonym")) term.synonyms.add(quoted(value));
			else if (tag.equals("xref") || tag.equals("xref_analog")) term.xrefs.add(value);
			else if (tag.equals("is_obsolete")) term.obsolete = value.equals("true");
		}
		terms.put(term.getIDAsString(), term);
	}

	/** the parsed terms in file order (after a failed parse, those kept so far) */
	public Set<Term> getTermMap() {
		return new LinkedHashSet<Term>(terms.values());
	}

	public String getFormatVersion() {
		return formatVersion;
	}

	public String getDate() {
		return date;
	}

	/** cuts a "! comment" that is outside quotes and not escaped */
	private static String stripComment(String line) {
		boolean inQuote = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\\') i++;
			else if (c == '"') inQuote = !inQuote;
			else if (c == '!' && !inQuote) return line.substring(0, i);
		}
		return line;
	}

	/** cuts trailing "{...}" modifiers */
	private static String stripModifiers(String value) {
		if (value.endsWith("}") && value.lastIndexOf('{') >= 0)
			return value.substring(0, value.lastIndexOf('{')).trim();
		return value;
	}

	/** the text of a leading quoted string, unescaped; the whole value if it is not quoted */
	private static String quoted(String value) {
		if (!value.startsWith("\""))
			return value;
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '"') break;
			if (c == '\\' && i + 1 < value.length()) c = value.charAt(++i);
			sb.append(c);
		}
		return sb.toString();
	}
}
