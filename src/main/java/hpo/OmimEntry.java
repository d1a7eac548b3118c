/*
 * Parses one OMIM text entry into its number, title and clinical synopsis, and derives from the
 * title whether the entry was removed or moved and which entry type its leading symbol marks. The
 * text constructor scans every "*FIELD* XX" block and handles only the NO, TI and CS tags.
 * setTitle does all the title-based derivation, so the type and flags are set only once a title
 * has been seen.
 */
package hpo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OmimEntry {

    enum OmimEntryType{
        Gene,
        DescrPheno,
        GeneAndPheno,
        MendelPheno,
        PhenoUnclear,
        NotExistent
    }

    /**
     * Static counters that grow with every parsed field and every entry holding a synopsis, across
     * all instances.
     */
    public static int fieldTagCounter=0;
    public static int entriesWithCsCounter=0;
    private static final Pattern movedToPattern = Pattern.compile("MOVED TO (.+)$");
    /**
     * Captures the character, if any, before the six-digit number at the start of the title.
     */
    private static final Pattern precedingMimNumberPattern = Pattern.compile("^(.{0,1})\\d{6}");
    // each field starts with "*FIELD* XX" and runs up to the next field or the end of the entry
    private static final Pattern omimEntryFields = Pattern.compile("(?=\\*FIELD\\* (\\D{2})(.+?)(\\*FIELD\\*|$))", Pattern.DOTALL);

    private String title;
    private int omimNumber = -1;
    private boolean isRemoved = false;
    private boolean isEntryWithClinSynopsis = false;
    private OmimEntryType omimEntryType = null;
    private boolean isMovedTo = false;

    private String movedToEntry = null;
    private static final HashMap<String,OmimEntryType> symbol2entryType ;
    static{
        // Maps the title's leading symbol to a type; "" is the case of a title that starts
        // directly with the number.
        symbol2entryType = new HashMap<String, OmimEntryType>();
        symbol2entryType.put("",OmimEntryType.PhenoUnclear);
        symbol2entryType.put("*",OmimEntryType.Gene);
        symbol2entryType.put("#",OmimEntryType.DescrPheno);
        symbol2entryType.put("+",OmimEntryType.GeneAndPheno);
        symbol2entryType.put("%",OmimEntryType.MendelPheno);
        symbol2entryType.put("^",OmimEntryType.NotExistent);
    }
    private TreeMap<String,TreeMap<String,ArrayList<String>>> keyword2details = null;
    private ClinicalSynopsis csSection;

    /**
     * Sets only the number; title, type and synopsis stay null.
     */
    public OmimEntry(int mim){
        this.setOmimNumber(mim);
    }

    public OmimEntry(String completeOmimTxtContentForThisEntry) {

        Matcher matcher = omimEntryFields.matcher(completeOmimTxtContentForThisEntry);

        boolean foundAtLeastOne = false;

        while (matcher.find()){
            fieldTagCounter++;
            /*
             * found Field, now parse the field
             */
            String fieldName = matcher.group(1).trim();
            // Group 2 runs from after the two-letter tag up to the next field tag or the end, then
            // is trimmed.
            String fieldContent = matcher.group(2).trim();
            foundAtLeastOne = true;

            if (fieldName.equals("NO")){
                // The NO field must be a plain integer, or NumberFormatException ends
                // construction.
                int mimNumber = Integer.parseInt(fieldContent);
                this.setOmimNumber(mimNumber);
            }
            else if (fieldName.equals("TI")){
                // Line breaks become spaces so a wrapped title becomes one line before it is parsed.
                String title = fieldContent.replaceAll("\n", " ");
                this.setTitle(title);
            }
            else if (fieldName.equals("CS")){
                ClinicalSynopsis csSection = new ClinicalSynopsis(fieldContent);
                this.setCsSection(csSection);
                this.setEntryWithClinSynopsis(true);
                entriesWithCsCounter++;
            }

        }
        // Text with no field tag at all is rejected.
        if (!foundAtLeastOne) throw new RuntimeException("CANNOT FIND IN "+completeOmimTxtContentForThisEntry);
    }

    private void setCsSection(ClinicalSynopsis csSection) {
        this.csSection = csSection;
    }

    public String getTitle(){
        return title;
    }

    public void setTitle(String title){
        this.title=title;
        // A title can be both removed and moved; each check is independent.
        if (title.contains("REMOVED FROM DATABASE")){
            setRemoved(true);
        }
        if (title.contains(" MOVED TO ")){
            this.setMovedTo(true);
            // Takes everything after "MOVED TO " to the end of the title, e.g. "^123456 MOVED TO
            // 654321" gives "654321".
            Matcher movedToMatcher = movedToPattern.matcher(title);
            if (movedToMatcher.find()){
                this.setMovedToEntry(movedToMatcher.group(1));
            }
        }
        Matcher precedingSymbolMatcher = precedingMimNumberPattern.matcher(title);
        // The title must start with an optional symbol and six digits; otherwise group(1) throws
        // IllegalStateException. For example "*123456 NAME" gives "*" and type Gene, and "123456
        // NAME" gives "" and type PhenoUnclear. A symbol missing from the table leaves the type
        // null.
        precedingSymbolMatcher.find();
        String symbol = precedingSymbolMatcher.group(1);
        this.omimEntryType=symbol2entryType.get(symbol);
    }

    private void setOmimNumber(int mimNr){
        this.omimNumber=mimNr;
    }


    public TreeMap<String,TreeMap<String,ArrayList<String>>> getKeyword2detail(){
        return keyword2details;
    }

    public int getOmimNumber(){
        return omimNumber;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    private void setRemoved(boolean isRemoved) {
        this.isRemoved = isRemoved;
    }

    public boolean isMovedTo() {
        return isMovedTo;
    }

    private void setMovedTo(boolean isMovedTo) {
        this.isMovedTo = isMovedTo;
    }

    public String getMovedToEntry() {
        return movedToEntry;
    }

    private void setMovedToEntry(String movedToEntry) {
        this.movedToEntry = movedToEntry;
    }

    public OmimEntryType getOmimEntryType() {
        return omimEntryType;
    }

    public boolean isEntryWithClinSynopsis() {
        return isEntryWithClinSynopsis;
    }

    private void setEntryWithClinSynopsis(boolean isEntryWithClinSynopsis) {
        this.isEntryWithClinSynopsis = isEntryWithClinSynopsis;
    }

    public ClinicalSynopsis getCsSection() {
        return csSection;
    }
}
