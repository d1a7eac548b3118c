package valrono.updates.database.util;

import hpo.DiseaseGeneMapper;
import hpo.HPOutils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ontologizer.go.Term;

/**
 * some general routines concerning I/O
 *
 */
public class Util
{
	
	/**
	 * the list of OMIM-Ids that have been worked with!
	 */
    private static final String omimIdsWorkedWithFile = "/Users/exampleuser/Documents/workspace/hp-textmining/data-input/omimEntriesWorked.txt";
	private static String sentenceFile = "/Users/exampleuser/Documents/workspace/hp-textmining/data-input/goldstandarddiseases/gold-standard.pubmedEntries";

    
	public static final HashMap<Integer,String[]> pubmed2sentences = new HashMap<Integer, String[]>();

	private static final String omim2pubmedFile = "/Users/exampleuser/Documents/workspace/hp-textmining/data-input/omim2pubmed/pubmed_cited";

	
	/**
	 * loads ontology and annotations
	 * 
	 * @param hpoReposPath
	 * @param externalDataPath
	 */
    public static void loadOntologyAndAnnotations(String hpoReposPath, String externalDataPath)
    {
		String oboFile = hpoReposPath + "ontology/human-phenotype-ontology.obo";
		String mim2termFile = externalDataPath + "/phenotype_annotation.tab";
        System.out.println("loading: " + oboFile);

		DiseaseGeneMapper.setOrphanetPath(externalDataPath);
		HPOutils.setOboFile( oboFile );
		HPOutils.setMim2termFile( mim2termFile );
		HPOutils.setBioDataPath( externalDataPath);
		HPOutils.parseOntoAndAssociation();
    }
    
	
	
	/**
	 * we have to find the pubmed ids corresponding to the omim-ids of the diseases that have been worked with
	 * the result is a hashmap: OMIM_id --> set of pubmed-ids
	 * 
	 * @return the map
	 */
	public static HashMap<Integer, HashSet<Integer>> readOmimsAnnotated()
	{
		
		HashMap<Integer, HashSet<Integer>> omimId2pubmedids = new HashMap<Integer, HashSet<Integer>>();

		//read the omim-ids that were worked with
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(omimIdsWorkedWithFile));
			String line = null;
			while((line = in.readLine())!=null)
			{
				int omimId = Integer.parseInt(line);
				omimId2pubmedids.put(omimId, new HashSet<Integer>());
			}
			in.close();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		System.out.println("ADDED " + omimId2pubmedids.keySet().size() + " OMIM-IDs as set of diseases that were annotated!");
		
		//read for each omim id, all the corresponding pubmed ids we have to look for
		try
		{
			BufferedReader in = new BufferedReader(new FileReader(omim2pubmedFile));
			String line = null;
			while((line = in.readLine())!=null)
			{
				String[] elements = line.split("\t");
				int omimId = Integer.parseInt(elements[0]);
				if(omimId2pubmedids.containsKey(omimId))
				{
					HashSet<Integer> pubmedIds = omimId2pubmedids.get(omimId);
					pubmedIds.add(Integer.parseInt(elements[2]));
					omimId2pubmedids.put(omimId, pubmedIds);
				}
			}
			in.close();
			
			return omimId2pubmedids;
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return omimId2pubmedids;
	}
	
	
	
	/**
	 * we need a hashmap to map between pubmed and all corresponding sentences as string[] array!
	 * @throws IOException 
	 */
	public static void readAllSentences() throws IOException
	{
		BufferedReader in = new BufferedReader(new FileReader(sentenceFile));
		String line = null;
		while((line = in.readLine())!=null)
		{
			String[] split = line.split("\t");
			int pubmedId = Integer.parseInt(split[0]);
			String[] sentences = split[2].split("\\$\\$\\$");
			pubmed2sentences.put(pubmedId, sentences);
		}
		in.close();
	}
	
	
	
	/**
	 * reads the annotations from a file and maps them to pubmed and sentence
	 * 
	 * @param annotationFile
	 * @return map: pubmed id --> taggings
	 * @throws IOException
	 */
	public static HashMap<Integer,ArrayList<Tagging>> readAnnotations(String annotationFile) throws IOException
	{
		HashMap<Integer,ArrayList<Tagging>> pubmed2annotations = new HashMap<Integer, ArrayList<Tagging>>();
		BufferedReader in = new BufferedReader(new FileReader(annotationFile));
		String line = null;
		while ((line = in.readLine()) != null)
		{
			String[] split = line.split("\t");
			int pubmedId = Integer.parseInt(split[0]);
			int sentenceId = Integer.parseInt(split[1]);

			int startPos = Integer.parseInt(split[2]);
			int endPos = Integer.parseInt(split[3]);
			String termId = split[4];
			String isNotFlag = split[5];

			Term term = HPOutils.hpo.getTerm(termId);
			Tagging annotation = new Tagging(pubmedId, sentenceId, startPos, endPos, term, isNotFlag);
			
			ArrayList<Tagging> annotationsForPubmed;
			if(pubmed2annotations.containsKey(pubmedId))
			{
				annotationsForPubmed = pubmed2annotations.get(pubmedId);
			}
			else
			{
				annotationsForPubmed = new ArrayList<Tagging>();
			}
			annotationsForPubmed.add(annotation);
			pubmed2annotations.put(pubmedId, annotationsForPubmed);
		}
		in.close();
		return pubmed2annotations;
	}

	

}
