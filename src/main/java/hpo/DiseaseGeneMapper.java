/*
 * Builds disease-to-gene and gene-to-disease lookup tables from flat files under a data directory,
 * all inside the constructor. The NCBI gene_info file is read first to fill the Entrez symbol,
 * chromosome and HGNC maps. mim2gene then links OMIM gene numbers to Entrez ids, and genemap links
 * OMIM phenotype numbers to genes through those gene numbers, sending cancer-susceptibility
 * entries to separate maps. If a static Orphanet path was set beforehand, Orphanet disease numbers
 * are linked through OMIM genes or HGNC ids and then copied onto cross-referenced OMIM numbers.
 * Every link goes through the two store methods, which keep each forward and reverse map pair in
 * step.
 */
package hpo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import orphanet.OrphanetDisease2GenesXMLReader;
import orphanet.OrphanetDiseaseXrefXmlReader;

public class DiseaseGeneMapper {

    /**
     * Forward and reverse views of the same links; storeDiseaseGeneLink is the only writer here,
     * so every pair in one map also appears in the other.
     */
    public HashMap<DiseaseId,HashSet<Integer>> diseaseId2entrezIds = new HashMap<DiseaseId, HashSet<Integer>>();
    public HashMap<Integer, HashSet<DiseaseId>> entrezId2diseaseIds = new HashMap<Integer, HashSet<DiseaseId>>();

    /**
     * Filled only from genemap phenotypes in square or curly brackets whose text mentions cancer
     * or "CARC"; these links never enter the main maps above.
     */
    public HashMap<DiseaseId,HashSet<Integer>> diseaseId2entrezIds_cancersusceptibility = new HashMap<DiseaseId, HashSet<Integer>>();
    public HashMap<Integer, HashSet<DiseaseId>> entrezId2diseaseIds_cancersusceptibility = new HashMap<Integer, HashSet<DiseaseId>>();

    /**
     * Holds only human genes whose type is neither "unknown" nor "pseudo"; membership here decides
     * which mim2gene Entrez ids are accepted.
     */
    public HashMap<Integer,String> entrez2symbol = new HashMap<Integer, String>();
    /**
     * Keys are the digits captured after "HGNC:", not the prefixed form.
     */
    public HashMap<String,Integer> hgncid2entrez = new HashMap<String, Integer>();
    public HashMap<Integer,String> entrez2chromosome = new HashMap<Integer, String>();
    /**
     * Static, so each new instance overwrites the path for all of them.
     */
    private static String bioDataPath = null;

    private static final String mimToGeneFile = "/mim2gene";
    private static final String geneMapFile = "/genemap";
    private static final String geneinfoFile = "/gene_info";
    private static final String geneinfoZippedFile = "/gene_info.gz";
    private static String orphanetToGeneFile = "/en_product6.xml";
    private static String orphanetXrefsFile = "/en_product1.xml";
    /**
     * Stays null unless setOrphanetPath is called before construction; while null, the whole
     * Orphanet stage is skipped.
     */
    private static String orphanetPath = null;

    /**
     * Takes the first run of six digits in a phenotype string as its OMIM number.
     */
    private static final Pattern omimIdPat = Pattern.compile("\\d{6}");
    private static final Pattern hgncIdPat = Pattern.compile("HGNC:(\\d+)");

    /**
     * Optional; every use checks it for null first, so leaving it unset only suppresses log
     * output.
     */
    public static Logger logger;

    public static void setOrphanetPath(String path){
        DiseaseGeneMapper.orphanetPath = path;
    }

    public DiseaseGeneMapper(String dataPath, HashMap<DiseaseId, DiseaseEntry> diseaseId2entry) {

        bioDataPath = dataPath;
        // Keyed by the OMIM gene number as text. It bridges mim2gene to both the genemap and the
        // Orphanet stages, so it has to be complete before either one runs.
        HashMap<String,HashSet<Integer>> omimGene2entrezGeneFromMim2Gene = new HashMap<String, HashSet<Integer>>();

        try{
            // parsing NCBI gene-info file
            System.out.println("parse NCBI");
            if (logger != null) logger.info("parse NCBI");
            if (logger != null) logger.info("parsing geneinfoFile (trying compressed and uncompressed)");
            BufferedReader in = null;
            File fileUncompressed = new File(bioDataPath+geneinfoFile);
            File fileCompressed = new File(bioDataPath+geneinfoZippedFile);

            // When both files exist, the gzip file is read and the plain one is ignored.
            if (fileCompressed.exists()){
                InputStream is = new GZIPInputStream(new FileInputStream(fileCompressed));
                in = new BufferedReader(new InputStreamReader(is));
            }
            else if (fileUncompressed.exists()){
                in = new BufferedReader(new FileReader(fileUncompressed));
            }
            else{
                String message = "Could not find gene-info file: "+fileUncompressed.getAbsolutePath()+" or "+fileCompressed.getAbsolutePath();
                System.err.println(message);
                if (logger != null) logger.info(message);
                throw new RuntimeException(message);
            }
            String line = null;
            boolean sawHuman = false;
            // Symbol and HGNC maps are replaced here, but entrez2chromosome keeps whatever it
            // already held.
            entrez2symbol = new HashMap<Integer, String>();
            hgncid2entrez = new HashMap<String,Integer>();
            // Counts every human row by gene type, skipped types included; the counts are only
            // printed.
            HashMap<String,Integer> type2count = new HashMap<String, Integer>();
            while((line=in.readLine())!=null){
                // Rows are kept only when the first column is 9606. Once one row has been kept,
                // the first other row ends the loop, so all such rows must sit together in the
                // file.
                if (!line.startsWith("9606\t")) {
                    if (sawHuman) break;
                    continue;
                }
                // Columns used: 1 Entrez id, 2 symbol, 5 cross-references, 6 chromosome, 9 gene
                // type; a short row throws ArrayIndexOutOfBoundsException, which is not caught
                // here.
                String[] lineElements = line.split("\t");
                int entrezId = Integer.parseInt(lineElements[1]);
                String symbol = lineElements[2].toUpperCase();
                String chromosome = lineElements[6];
                String typeOfGene = lineElements[9];
                String mappings = lineElements[5];
                int count = 0;
                if (type2count.containsKey(typeOfGene)) count = type2count.get(typeOfGene);
                count++;
                type2count.put(typeOfGene,count);

                // Counted above but never stored, so later mim2gene ids for these genes are
                // dropped as unknown.
                if (typeOfGene.equals("unknown")||typeOfGene.equals("pseudo")){
                    continue;
                }
                Matcher hgncMatcher = hgncIdPat.matcher(mappings);
                // Only the first HGNC reference in the cross-reference column is used, e.g.
                // "HGNC:1100|..." stores key "1100".
                if (hgncMatcher.find()){
                    String hgncId = hgncMatcher.group(1);
                    hgncid2entrez.put(hgncId,entrezId);
                }

                entrez2symbol.put(entrezId,symbol);
                entrez2chromosome.put(entrezId,chromosome);
                sawHuman = true;
            }
            System.out.println("summary of gene_info-file");
            for (String type:type2count.keySet()){
                System.out.println("  "+type+": "+type2count.get(type));
            }
            System.out.println("entrez2symbol size: "+entrez2symbol.size());
            if (logger != null) logger.info("entrez2symbol size: "+entrez2symbol.size());

            /*
             *  gene-phenotype-assignment: mim2gene
             */
            in.close();
            if (logger != null) logger.info("parsing mim2gene file");

            File fParse=null;
            // Tries "mim2gene" first, then "mim2gene.txt".
            File f1 = new File(bioDataPath+mimToGeneFile);
            File f2 = new File(bioDataPath+mimToGeneFile+".txt");

            if (f1.exists()) fParse=f1;
            else if (f2.exists()) fParse=f2;


            in = new BufferedReader(new FileReader(fParse));
            line = null;

            while ((line=in.readLine())!=null){

                if (line.startsWith("#")) continue;

                String[] lineElements = line.split("\t");
                // entries without entrez gene are ignored
                if (lineElements[2].equals("-")) continue;
                String omimGeneIdNum = lineElements[0];
                DiseaseId omimGeneId = new DiseaseId(DiseaseId.DiseaseDatabase.OMIM,omimGeneIdNum);
                // Column 2 may list several ids, e.g. "123,456" yields two links; ids absent from
                // entrez2symbol are dropped.
                for (String entrezIdSplit:lineElements[2].split(",")){
                    int entrezId = Integer.parseInt(entrezIdSplit);
                    if (entrez2symbol.containsKey(entrezId)){
                        // The gene's own MIM number is stored as an OMIM disease id, so gene
                        // numbers also appear as keys in the main maps.
                        storeDiseaseGeneLink(omimGeneId,entrezId);
                        HashSet<Integer> entrezGenes;
                        if (omimGene2entrezGeneFromMim2Gene.containsKey(omimGeneIdNum)){
                            entrezGenes = omimGene2entrezGeneFromMim2Gene.get(omimGeneIdNum);
                        }
                        else{
                            entrezGenes = new HashSet<Integer>();
                        }
                        entrezGenes.add(entrezId);
                        omimGene2entrezGeneFromMim2Gene.put(omimGeneIdNum, entrezGenes);
                    }
                }
            }
            in.close();

            // from whole genemap, read phenotype-assignments
            System.out.println("after parsing MIM2gene:  - omimId2entrezIdsFromMIM2Gene size: "+omimGene2entrezGeneFromMim2Gene.size());

            if (logger != null) logger.info("parsing genemap file");


            in = new BufferedReader(new FileReader(new File(bioDataPath+geneMapFile)));
            line = null;
            int linecount = 0;

            HashSet<String> omimGeneIdsWithoutEntrezGene = new HashSet<String>();
            while ( (line=in.readLine())!=null ){

                linecount++;

                /*
                 * columns of genemap:
                 * 10 --> MIM number -- we call this omimGeneId in the following.
                 */
                String[] split = line.split("\\|", -1);
                // Column 9 is the MIM number of the gene in this pipe-separated row.
                String omimGeneIdField = split[9];

                HashSet<Integer> entrezGeneIds = omimGene2entrezGeneFromMim2Gene.get(omimGeneIdField);
                // fields 13 to 15 are searched for phenotypes
                String omimPhenotypesFields = split[13]+" ; "+split[14]+" ; "+split[15];
                // Genes that mim2gene did not link to a known Entrez id are counted and skipped.
                if (entrezGeneIds == null){
                    omimGeneIdsWithoutEntrezGene.add(omimGeneIdField);
                    continue;
                }

                for (String omimPhenotype:omimPhenotypesFields.split(";")) {

                    omimPhenotype=omimPhenotype.trim();
                    if (omimPhenotype.equals("")) continue;

                    boolean isCancerSusceptibilityLink = false;

                    // A bracketed or braced phenotype is dropped unless it mentions cancer. For
                    // example, "Some tumor, {susceptibility to}, 123456 (3)" goes to the cancer
                    // maps as OMIM:123456, while "Some syndrome, 123456 (3)" goes to the main
                    // maps.
                    if (omimPhenotype.contains("]") || omimPhenotype.contains("}")){
                        // check if predisposition to cancer/carcinoma
                        String omimPhenoUppercase = omimPhenotype.toUpperCase();
                        if (omimPhenoUppercase.contains("CANCER")||omimPhenoUppercase.contains("CARC")){
                            isCancerSusceptibilityLink = true;
                        }
                        else{
                            // not susceptibility to cancer --> continue
                            continue;
                        }
                    }

                    // A phenotype without any six-digit run produces no link.
                    Matcher mat = omimIdPat.matcher(omimPhenotype);

                    if (mat.find()){

                        String omimPhenotypeId = mat.group();
                        for (int entrezGeneId:entrezGeneIds){
                            // The string constructor trims and uppercases "OMIM" to match the enum
                            // value.
                            DiseaseId diseaseId = new DiseaseId("OMIM",omimPhenotypeId);

                            if (isCancerSusceptibilityLink){
                                storeDiseaseGeneLink_cancersusceptibility(diseaseId,entrezGeneId);
                            }
                            else{
                                storeDiseaseGeneLink(diseaseId, entrezGeneId);
                            }
                        }
                    }

                }
            }
            in.close();
            System.out.println("lines: "+linecount+"  omim-gene ids without entrez id "+omimGeneIdsWithoutEntrezGene.size());
        }
        catch (IOException e){
            if (logger != null) logger.info("catching exception: "+e.getLocalizedMessage());
            // Any read failure in the NCBI, mim2gene or genemap stage aborts construction.
            throw new RuntimeException(e);
        }


        /*
         *  ORPHANET
         */
        if (DiseaseGeneMapper.orphanetPath==null) return;

        try{

            // Step one links each Orphanet number to the Entrez genes of its OMIM genes through
            // the mim2gene bridge.
            OrphanetDisease2GenesXMLReader orphanetDiseases2genes = new OrphanetDisease2GenesXMLReader(orphanetPath+orphanetToGeneFile);
            System.out.println("ORPHANETPARSING: orphadisease2genes:"+orphanetDiseases2genes.omimGene2orphanetDiseaseNumber.size());
            HashSet<String> orphanumsMapped = new HashSet<String>();
            for (String orphaNum:orphanetDiseases2genes.orphanetDiseaseNumber2omimGene.keySet()){
                for (String omimGeneId:orphanetDiseases2genes.orphanetDiseaseNumber2omimGene.get(orphaNum)){
                    if (omimGene2entrezGeneFromMim2Gene.containsKey(omimGeneId)){
                        HashSet<Integer> entrezGeneIds=omimGene2entrezGeneFromMim2Gene.get(omimGeneId);
                        DiseaseId diseaseId = new DiseaseId(DiseaseId.DiseaseDatabase.ORPHANET,orphaNum);
                        for (int entrezGeneId:entrezGeneIds){
                            storeDiseaseGeneLink(diseaseId, entrezGeneId);
                        }
                        // Records numbers that now have at least one gene; only these are tried in
                        // the HGNC step and copied in the last step.
                        orphanumsMapped.add(orphaNum);
                    }
                }
            }
            System.out.println("ORPHANETPARSING: orphanumsMapped:"+orphanumsMapped.size());

            // try to find genes, that have not been found so far through HGNC
            System.out.println("ORPHANETPARSING: hgncid2entrez:"+hgncid2entrez.size());
            // Step two tries the HGNC ids of Orphanet numbers not yet linked, using the HGNC map
            // built from gene_info.
            for (String orphanum:orphanetDiseases2genes.orphanetNumber2hgncID.keySet()){
                if (!orphanumsMapped.contains(orphanum)){
                    System.out.println("not mapped so far: "+orphanum);
                    if (orphanetDiseases2genes.orphanetNumber2hgncID.containsKey(orphanum)){
                        for (String hgncId:orphanetDiseases2genes.orphanetNumber2hgncID.get(orphanum)){
                            System.out.println("hgncId: "+hgncId);
                            if (hgncid2entrez.containsKey(hgncId)){
                                int entrezGeneId = hgncid2entrez.get(hgncId);
                                DiseaseId diseaseId = new DiseaseId(DiseaseId.DiseaseDatabase.ORPHANET,orphanum);
                                storeDiseaseGeneLink(diseaseId, entrezGeneId);
                                orphanumsMapped.add(orphanum);
                                System.out.println(orphanum+" -> "+hgncId+" -> "+entrezGeneId);
                            }
                            else{
                                System.out.println("not found");
                            }
                        }
                    }
                }
            }

            // Step three gives each cross-referenced OMIM number all genes of a linked Orphanet
            // number, e.g. ORPHANET:5 with genes {7,9} and xref 123456 adds OMIM:123456 to {7,9}.
            OrphanetDiseaseXrefXmlReader orphaXrefReader = new OrphanetDiseaseXrefXmlReader(orphanetPath+orphanetXrefsFile);

            for (String orphanumMapped:orphanumsMapped){
                if (orphaXrefReader.orphanetNumber2omimNumber.containsKey(orphanumMapped)){
                    DiseaseId orphaDiseaseId = new DiseaseId(DiseaseId.DiseaseDatabase.ORPHANET,orphanumMapped);
                    for (String omimNumber:orphaXrefReader.orphanetNumber2omimNumber.get(orphanumMapped)){
                        DiseaseId omimDiseaseId = new DiseaseId(DiseaseId.DiseaseDatabase.OMIM,omimNumber);
                        // Never null: a number enters orphanumsMapped only after at least one link
                        // was stored under it.
                        for (int entrezId:diseaseId2entrezIds.get(orphaDiseaseId)){
                            storeDiseaseGeneLink(omimDiseaseId, entrezId);
                        }
                    }
                }
            }

        }
        catch (Exception e){
            // Any Orphanet failure is reported and ignored; links stored before the failure
            // remain.
            System.out.println("Exception when trying to read orphanetdata. Continuing without this... message was: "+e.getMessage());
        }

    }

    /**
     * Same merge as storeDiseaseGeneLink, but into the cancer-susceptibility pair of maps.
     */
    private void storeDiseaseGeneLink_cancersusceptibility(DiseaseId diseaseId, int entrezGene) {
        HashSet<Integer> entrezGenes;
        if (diseaseId2entrezIds_cancersusceptibility.containsKey(diseaseId)){
            entrezGenes = diseaseId2entrezIds_cancersusceptibility.get(diseaseId);
        }
        else{
            entrezGenes = new HashSet<Integer>();
        }
        entrezGenes.add(entrezGene);
        diseaseId2entrezIds_cancersusceptibility.put(diseaseId,entrezGenes);

        if (entrezId2diseaseIds_cancersusceptibility.containsKey(entrezGene)){
            entrezId2diseaseIds_cancersusceptibility.get(entrezGene).add(diseaseId);
        }
        else{
            HashSet<DiseaseId> diseaseIdList = new HashSet<DiseaseId>();
            diseaseIdList.add(diseaseId);
            entrezId2diseaseIds_cancersusceptibility.put(entrezGene, diseaseIdList);
        }
    }

    /**
     * Adds one disease-gene pair to both directions; repeated pairs are absorbed by the sets.
     */
    private void storeDiseaseGeneLink(DiseaseId diseaseId, int entrezGene){
        HashSet<Integer> entrezGenes;
        if (diseaseId2entrezIds.containsKey(diseaseId)){
            entrezGenes = diseaseId2entrezIds.get(diseaseId);
        }
        else{
            entrezGenes = new HashSet<Integer>();
        }
        entrezGenes.add(entrezGene);
        diseaseId2entrezIds.put(diseaseId,entrezGenes);

        if (entrezId2diseaseIds.containsKey(entrezGene)){
            entrezId2diseaseIds.get(entrezGene).add(diseaseId);
        }
        else{
            HashSet<DiseaseId> diseaseIdList = new HashSet<DiseaseId>();
            diseaseIdList.add(diseaseId);
            entrezId2diseaseIds.put(entrezGene,diseaseIdList);
        }
    }


    /**
     * Returns the stored set itself, so changes by the caller alter this mapper; null means the
     * disease has no genes.
     */
    public HashSet<Integer> getEntrezFromDisease(DiseaseId diseaseId) {
        if (diseaseId2entrezIds.containsKey(diseaseId)){
            return diseaseId2entrezIds.get(diseaseId);
        }
        else{
            return null;
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public HashMap<Integer, String> getEntrez2chromosome() {
        return entrez2chromosome;
    }
}
