/*
 * Identifies a disease by its source database and its id within that database, written as "DB:id".
 * Equality, hashing and ordering all use both parts, which lets instances serve as map keys
 * elsewhere.
 */
package hpo;

public class DiseaseId implements Comparable<DiseaseId> {

        public enum DiseaseDatabase{
        OMIM,
        DECIPHER,
        ORPHANET
    };
    public static final String diseaseIdSeparator = ":";

    private DiseaseDatabase diseaseDb;
    private String diseaseIdInDb;

    public DiseaseId(DiseaseDatabase db, String idInDb){
        this.diseaseDb = db;
        this.diseaseIdInDb = idInDb;
    }

    /**
     * Expects "DB:id" such as "OMIM:123456"; text without a colon throws
     * ArrayIndexOutOfBoundsException, and anything after a second colon is dropped.
     */
    public DiseaseId(String diseaseIdStr){
        this(diseaseIdStr.split(diseaseIdSeparator)[0], diseaseIdStr.split(diseaseIdSeparator)[1]);
    }

    public DiseaseId(String db, String idInDb) {
        if (db == null) throw new IllegalArgumentException("Cannot instanciate "+DiseaseId.class.toString()+" with the db-parameter being null.");
        db = db.trim();
        db = db.toUpperCase();
        // A name that matches no enum value after trimming and uppercasing leaves diseaseDb null.
        for (DiseaseDatabase dbCandidate:DiseaseDatabase.values()){
            if (dbCandidate.toString().equals(db)){
                diseaseDb = dbCandidate;
                break;
            }
        }

        diseaseIdInDb = idInDb;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DiseaseId)) return false;
        DiseaseId otherDiseaseId = (DiseaseId)obj;
        if ((this.diseaseDb.equals(otherDiseaseId.diseaseDb)) && (this.diseaseIdInDb.equals(otherDiseaseId.diseaseIdInDb))){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode(){
        return diseaseDb.hashCode()*diseaseIdInDb.hashCode();
    }

    @Override
    public String toString() {
        return diseaseDb+DiseaseId.diseaseIdSeparator+diseaseIdInDb;
    }

    public DiseaseDatabase getDiseaseDb() {
        return diseaseDb;
    }

    public String getDiseaseIdInDb() {
        return diseaseIdInDb;
    }

    @Override
    public int compareTo(DiseaseId o) {
        // Orders by the "DB:id" text, so OMIM ids sort before ORPHANET ones and ids compare as
        // strings, e.g. "OMIM:99" after "OMIM:123456".
        return this.toString().compareTo(o.toString());
    }
}
