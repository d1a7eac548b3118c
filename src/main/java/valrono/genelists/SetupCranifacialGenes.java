package valrono.genelists;

import hpo.DiseaseEntry;
import hpo.HPOutils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import ontologizer.go.Term;

/**
 * <p>
 * Setup a gene list of genes that are associated with cranial abnormalities.
 * The list comprises</p>
 * <ul>
 * <li>Genes of diseases that are annotated with descendants of Abnormality of the head (go through HPO and get genes)
 * <li>Genes that are involved in WNT signalling, based on a curated list
 * <li>Genes that are FGF pathway members, based on a curated list
 * <li>Human orthologs of mouse craniofacial genes
 * </ul>
 */
public class SetupCranifacialGenes {
  static private String omimontologyPath = "/Users/jdoe/Documents/workspace/omimontology_uptodate/";
  static private String ncbidataPath = "/Users/jdoe/Data/biodata/NCBI/";

  static private HashMap<Integer, HashSet<String> > interestingGene2omims;
  
  static private HashMap<String, Integer> symbol2entrez;
  
  final static public String omimHPOSource = "Omim/HPO";
  
  /**
   * Key is the Mouse symbol, value is the entrez id of the human ortholog
   */
  private static HashMap<String, Integer> mouseSymbol2humanEntrez = new HashMap<String, Integer>();
  
  
  public static void main(String args[]) throws IOException {
    /* Save genes for further investigation */
    HashMap<Integer, LimbGene> entrez2limbGenes = new HashMap<Integer, LimbGene>(); 
    
    /* At first setup the HPO stuff  including symbol2entrez */
    getHPO();
    
    /* Now get all terms that are relevant for this study, i.e. all terms below abnormality of the head */
    HashSet<Term> interestingTerms = getInterestingHPOTerms(); 
    
    /* Add all genes of diseases that are annotated with terms that are below HP:0000234 */
    addInterestingGenesViaHPO(interestingTerms, entrez2limbGenes);
    
    /* Add all genes that are involved in WNT pathway */
    addWntGenes(entrez2limbGenes);
    
    /* Ad all genes involved in FGF pathway */
    addFgfGenes(entrez2limbGenes);
    
    /* add human orthologs of mouse craniofacial genes */
    addMouseCranioGenes(entrez2limbGenes);
    
    /* So finally write out the genes and their evidences */
    BufferedWriter out = new BufferedWriter(new FileWriter("/Users/jdoe/Documents/projects/cranio-study/allData.txt"));
    out.write("Gene\tEvidence Type\tEvidence Text\n");
    
    ArrayList<LimbGene> limbGenes = new ArrayList<LimbGene>(entrez2limbGenes.values()); 
    
    /* first sort the genes by their number of evidences */
    Collections.sort(limbGenes, new Comparator<LimbGene>() {
      @Override
      public int compare(LimbGene o1, LimbGene o2) {
        return o2.evidences.size() - o1.evidences.size();
      }
    });
    
    /* write them out now */
    for(LimbGene limbGene : limbGenes) {
      for (int i=0; i<limbGene.evidences.size(); i++) {
        if (i == 0) out.write(limbGene.symbol + " ("+ limbGene.entrezId + ")\t");
        else out.write("\t");
        LimbGeneEvidence evidence = limbGene.evidences.get(i);
        out.write(evidence.source + "\t" + evidence.comments + "\n");
      }
    }
    
    out.close();
    
    
  }
  
  private static void addMouseCranioGenes(HashMap<Integer, LimbGene> entrez2limbGenes) {
    /* at first we need the human ortholog mapping */
    parseOrthologyData();
    
    /* Some mouse data were duplicates, so let's see whether we have already processed this mouse entrez */
    HashSet<Integer> processEntrezIds = new HashSet<Integer>();
    
    try {
      BufferedReader in = new BufferedReader(new FileReader("/Users/jdoe/Documents/projects/cranio-study/preliminary-mouse-cranio.csv"));
    
      String line = null;
      
      /* skip the header line */
      in.readLine();
      
      while( (line=in.readLine()) != null) {
        String[] lineElements = line.split(";", -1);
        if(lineElements[1].equals("")) continue;
        int mouseentrez = Integer.parseInt(lineElements[1]);
        if (processEntrezIds.contains(mouseentrez)) continue; 
        processEntrezIds.add(mouseentrez);
        System.out.println("\nline: "+line);
        String mouseSymbol = lineElements[0].replaceAll("\"", "");
        mouseSymbol = mouseSymbol.toUpperCase();
        if (!mouseSymbol2humanEntrez.containsKey(mouseSymbol)){
          System.out.println("no human gene for mouse symbol: " + mouseSymbol);
          continue;
        }
        int hsEntrez = mouseSymbol2humanEntrez.get(mouseSymbol);
        String evidenceText = "Mouse Cranio Gene";
        
        LimbGene gene;
        
        /* check whether we have already created an entry for the gene */
        if (entrez2limbGenes.containsKey(hsEntrez)) {
          gene = entrez2limbGenes.get(hsEntrez);
          System.out.println("got gene from existing ones");
        } else {
          gene = new LimbGene();
          gene.entrezId = hsEntrez;
          gene.symbol = mouseSymbol.toUpperCase();
          System.out.println("set up a new gene");
        }
        
        LimbGeneEvidence evidence = new LimbGeneEvidence();
        evidence.source = "MGI";
        evidence.comments += "MGI:" + evidenceText;
        gene.evidences.add(evidence);
        entrez2limbGenes.put(hsEntrez, gene);
      }
    
      in.close();
    
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    
    System.out.println("with mouse we have " + entrez2limbGenes.size());

  }

  private static void addFgfGenes(HashMap<Integer, LimbGene> entrez2limbGenes) {
    try {
      BufferedReader in = new BufferedReader(new FileReader("/Users/jdoe/Documents/projects/cranio-study/Ffg_plus.csv"));
    
      String line = null;
      
      /* skip the header line */
      in.readLine();
      
      while( (line=in.readLine()) != null) {
        String[] lineElements = line.split(";");
        String symbol = lineElements[1].toUpperCase();
        int entrez = Integer.parseInt(lineElements[0]);
        String evidenceText = "";
        if (lineElements.length > 3)
          evidenceText = lineElements[3];
        
        LimbGene gene;
        
        /* check whether we have already created an entry for the gene */
        if (entrez2limbGenes.containsKey(entrez)) {
          gene = entrez2limbGenes.get(entrez);
        } else {
          gene = new LimbGene();
          gene.entrezId = entrez;
          gene.symbol = symbol;
        }
        
        LimbGeneEvidence evidence = new LimbGeneEvidence();
        evidence.source = "FGF pathway";
        evidence.comments += "Pathway:" + evidenceText;
        gene.evidences.add(evidence);
        entrez2limbGenes.put(entrez, gene);
      }
    
      in.close();
    
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    
    System.out.println("with pathway FGF have " + entrez2limbGenes.size());

    
  }

  private static void addWntGenes(HashMap<Integer, LimbGene> entrez2limbGenes) {
    try {
      BufferedReader in = new BufferedReader(new FileReader("/Users/jdoe/Documents/projects/cranio-study/Wnt.csv"));
    
      String line = null;
      
      /* skip the header line */
      in.readLine();
      
      while( (line=in.readLine()) != null) {
        String[] lineElements = line.split(";", -1);
        String symAndEntrez = lineElements[0];
        
        /* now we have symbol and entrez id separated by a white space*/
        String[] symAndEntrezParts = symAndEntrez.split("\\s+");
        String symbol = symAndEntrezParts[0];
        String entrezStr = symAndEntrezParts[1];
        /* remove every non-digit character */
        entrezStr = entrezStr.replaceAll("\\D", "");
        int entrez = Integer.parseInt(entrezStr);
        String evidenceText = lineElements[3];
        
        LimbGene gene;
        
        /* check whether we have already created an entry for the gene */
        if (entrez2limbGenes.containsKey(entrez)) {
          gene = entrez2limbGenes.get(entrez);
        } else {
          gene = new LimbGene();
          gene.entrezId = entrez;
          gene.symbol = symbol;
        }
        
        LimbGeneEvidence evidence = new LimbGeneEvidence();
        evidence.source = "WNT pathway";
        evidence.comments += evidenceText;
        gene.evidences.add(evidence);
        entrez2limbGenes.put(entrez, gene);
        
      }
    
      in.close();
    
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    
    System.out.println("with WNT i have " + entrez2limbGenes.size());

    
  }

  private static HashSet<Term> getInterestingHPOTerms() {
    HashSet<Term> interestingTerms = new HashSet<Term>();
    
    Term abnHead = HPOutils.organAbnormalitySubgraph.getTerm("HP:0000234"); /* Abnormality of the head */
    ArrayList<Term> interesting = HPOutils.organAbnormalitySubgraphSlim.getDescendants(abnHead);
    /* head is included, so remove it */
    System.out.println("removed:"+interesting.remove(abnHead));

    interestingTerms.addAll(interesting);
   
    System.out.println("finally i have " + interestingTerms.size() + " interesting terms");

    
    return interestingTerms;
  }

  private static void addInterestingGenesViaHPO(
      HashSet<Term> interestingTerms,
      HashMap<Integer, LimbGene> entrez2limbGenes) {
    
    int numberOmim = 0;
    
    /* For every disease check whether at least two of its HPO terms are contained in our list of
     * interesting terms. In this case add all genes associated with the disease
     * as interesting genes It would be better to actually have a measure how "close/similar"
     * the annotation of this disease is to our interesting terms
     */
    
    for(DiseaseEntry entry : HPOutils.diseaseId2entry.values()) {
      ArrayList<Term> annotations = entry.getOrganAssociatedTerms();
      
      /* count how many terms are interesting */
      int numberInterestingAnnotations = 0;
      for(Term t : annotations) {
        if(interestingTerms.contains(t)) numberInterestingAnnotations++;
      }
      
      if (numberInterestingAnnotations >= 2) {
        numberOmim++;
        HashSet<Integer> genesOfMim = HPOutils.diseaseGeneMapper.getEntrezFromDisease(entry.getDiseaseId());
        if(genesOfMim == null) continue;
        for(int entrez : genesOfMim) {
          LimbGene gene;
          
          /* check whether we have already created an entry for the gene */
          if (entrez2limbGenes.containsKey(entrez)) {
            gene = entrez2limbGenes.get(entrez);
          } else {
            gene = new LimbGene();
            gene.entrezId = entrez;
            String symbol = HPOutils.diseaseGeneMapper.entrez2symbol.get(entrez);
            if (symbol == null) {
              System.out.println("no symbol found for: "+entrez);
              gene.symbol = entrez+ " (entrezId)";
            } else {
              gene.symbol = symbol;
            }
          }
          
          LimbGeneEvidence evidence = new LimbGeneEvidence();
          evidence.source = omimHPOSource;
          evidence.comments += "MIM:" + entry.getDiseaseId() + "/" +entry.getName();
          gene.evidences.add(evidence);
          
          entrez2limbGenes.put(entrez, gene);
          
        }
      }
    }
    
    System.out.println("number omim entries: " + numberOmim);
    System.out.println("finally i have " + entrez2limbGenes.size());

    
  }

  private static void getHPO() {
    String oboFile = omimontologyPath + "human-phenotype-ontology.obo";
    String mim2termFile = omimontologyPath + "phenotype_annotation.omim";
        
    HPOutils.setOboFile(oboFile);
    HPOutils.setMim2termFile(mim2termFile);
    HPOutils.setBioDataPath(ncbidataPath);
    HPOutils.parseOntoAndAssociation();
    
    symbol2entrez = new HashMap<String, Integer>();
    for(int entrez : HPOutils.diseaseGeneMapper.entrez2symbol.keySet()){
      symbol2entrez.put(HPOutils.diseaseGeneMapper.entrez2symbol.get(entrez).toUpperCase(), entrez);
    }
  }

  private static void parseOrthologyData() {
    try {
      BufferedReader in = new BufferedReader(new FileReader(new File("/Users/jdoe/Data/MGIdata/HMD_HumanPhenotype.rpt")));
      
      String line = null;
      while( (line=in.readLine()) != null) {
        String[] lineElements = line.split("\t");

        int humanEntrez = Integer.parseInt(lineElements[1].trim());
        String mouseSymbol = lineElements[2].trim().toUpperCase();
        mouseSymbol2humanEntrez.put(mouseSymbol, humanEntrez);
      }

      in.close();
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }
  } 


}
