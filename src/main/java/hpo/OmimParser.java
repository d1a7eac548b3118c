package hpo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**This class parses an OMIM file and stores it
 * as an <strong>ArrayList</strong> of {@link OmimEntry}s.
 * 
 *
 */
public class OmimParser {
	/** Level of verbosity. */
	static int verbosity=0;
	/** This is the constructor making a new OmimParser object. */
	public OmimParser() {
		
	}
	/** This is the central method,  parsing an OMIM .file and return an ArrayList
	 * of {@link OmimEntry}s.
	 * @param path The path to the Omim.omim file
	 * @return the parsed entries; those read before an I/O error if one occurs
	 */
	public static  ArrayList<OmimEntry> parseOmim(String path) {
		ArrayList<OmimEntry> document= new ArrayList<OmimEntry>();
		try (BufferedReader in = new BufferedReader(new FileReader(path))) {
			String line=null;
			StringBuffer omimEntryCompleteStringBuf=new StringBuffer(100000);
			int entryCount=0;
			while ((line=in.readLine()) != null) {
				line=line.trim();
				if (line.equals("*RECORD*")) {
					if (omimEntryCompleteStringBuf.length()<1) continue;
					entryCount++;
					if (entryCount%200==0) System.out.println("Processing entry " +entryCount +" of approx 22,000...");
					OmimEntry omimEntry = new OmimEntry(omimEntryCompleteStringBuf.toString());
					document.add(omimEntry);
					omimEntryCompleteStringBuf  = new StringBuffer(100000);
				} else {
					omimEntryCompleteStringBuf.append(line);
					omimEntryCompleteStringBuf.append("\n");
				}
			}
			OmimEntry omimEntry = new OmimEntry(omimEntryCompleteStringBuf.toString());
			document.add(omimEntry);
			System.out.println("number of entries: " + document.size());
			System.out.println("number of field-entries: " + OmimEntry.fieldTagCounter);
			System.out.println("number of Omim entries with CS: "+ OmimEntry.entriesWithCsCounter);
			System.out.println("number of fixes type 1: "+ ClinicalSynopsis.countCategoryFix);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return document;
	}
	
}
