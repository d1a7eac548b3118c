package orphanet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX handler part both Orphanet readers share: the open elements, the text of the element
 * that ends, the disorder's own OrphaNumber (not numbers of nested elements) and the Source and
 * Reference of the current ExternalReference. Every other element end goes to end(), while the
 * open elements still end with that element.
 */
abstract class OrphanetXmlHandler extends DefaultHandler {

	final ArrayList<String> path = new ArrayList<String>();
	final StringBuilder text = new StringBuilder();
	String orphaNum;
	String source;
	String reference;

	abstract void end();

	/** adds value to the set of key, creating the set if needed */
	static void add(HashMap<String,HashSet<String>> map, String key, String value) {
		HashSet<String> values = map.get(key);
		if (values == null) {
			values = new HashSet<String>();
			map.put(key, values);
		}
		values.add(value);
	}

	/** true if the open elements end with the given names */
	boolean pathEndsWith(String... names) {
		if (path.size() < names.length) return false;
		for (int i=0;i<names.length;i++) {
			if (!path.get(path.size()-names.length+i).equals(names[i])) return false;
		}
		return true;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) {
		path.add(qName);
		text.setLength(0);
		if (qName.equals("ExternalReference")) {
			source = null;
			reference = null;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (pathEndsWith("DisorderList", "Disorder", "OrphaNumber")) {
			orphaNum = text.toString().trim();
		}
		else if (pathEndsWith("ExternalReference", "Source")) {
			source = text.toString().trim();
		}
		else if (pathEndsWith("ExternalReference", "Reference")) {
			reference = text.toString().trim();
		}
		else {
			end();
		}
		path.remove(path.size()-1);
	}
}
