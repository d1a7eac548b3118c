package valrono.updates.database.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PubmedEntry 
{
    /**
     * basic info about the pubmed id
     */
    private int articlePubmedId;
    private String articelTitle;
    private String articleAbstract;
    
	/**
	 * after the abstract was NLP'ed this is filled with the sentences of the abstract
	 */
	private String[] abstractSentences;


	/**
	 * eutils
	 */
    private static final String eUtilsUrl = "http://www.ncbi.nlm.nih.gov/entrez/eutils/";
    private static final String prefetchUrlSuffix = "esearch.fcgi?db=Pubmed&retmax=1&usehistory=y&term=";
    private static final String mainfetchUrlSuffix = "efetch.fcgi?&db=pubmed&rettype=XML&retmode=text";

    /**
     * matches the key and environment id
     */
    private static final Pattern eUtilPrefetchPattern = Pattern.compile("<Count>(\\d+)</Count>.*<QueryKey>(\\d+)</QueryKey>.*<WebEnv>(\\S+)</WebEnv>");
    private static final Pattern eUtilMainfetchPattern = Pattern.compile("<PMID>(\\d+)</PMID>.*<ArticleTitle>([^<]*)</ArticleTitle>");
    private static final Pattern eUtilAbstractTextPattern = Pattern.compile("<AbstractText[^>]*>([^<]*)</AbstractText>");
    
    /**
     * 
     * @param pubmedId
     * @param doFetchTitleAndAbstract if true, title and abstract are fetched from eutils right away
     */
	public PubmedEntry(int pubmedId, boolean doFetchTitleAndAbstract)
	{
		this.articlePubmedId = pubmedId;
		if(doFetchTitleAndAbstract)
		{
			this.fetchPubmedTitleAndAbstract();  //try to fetch an article title
		}
	}
	
	public void fetchPubmedTitleAndAbstract()
	{
	    String prefetchUrlString = eUtilsUrl + prefetchUrlSuffix + this.articlePubmedId;
	    StringBuffer eUtilsResult = fetchUrl(prefetchUrlString);	            
        Matcher eUtilLineMatcher = eUtilPrefetchPattern.matcher(eUtilsResult); 
        if(!eUtilLineMatcher.find())
        {
            throw new IllegalArgumentException("Could not find() in prefetch step: " + eUtilsResult);
        }
        int queryKey = Integer.parseInt(eUtilLineMatcher.group(2));
        String webEnv = eUtilLineMatcher.group(3);
        
        //got the key, ask eutils for an xml with title
        String efetchUrl = eUtilsUrl + mainfetchUrlSuffix + "&query_key=" + queryKey + "&WebEnv=" + webEnv;
        StringBuffer fetchResult = fetchUrl(efetchUrl);
        Matcher mainFetchMatcher = eUtilMainfetchPattern.matcher(fetchResult); 
        if(!mainFetchMatcher.find())
        {
            throw new IllegalArgumentException("Could not find() in main fetch step: " + fetchResult);
        }

        int pubmedIdFetched = Integer.parseInt(mainFetchMatcher.group(1));
        if(this.articlePubmedId != pubmedIdFetched)
        {
        	System.err.println("fetched pubmed id differs from input pubmedid: " +  this.articlePubmedId + " vs. " + pubmedIdFetched);
        }
        
        String articleTitle = mainFetchMatcher.group(2);  //title
        if(articleTitle==null || articleTitle.equals(""))
        {
        	System.err.println("error retrieving article title! got: " + articleTitle);
        }
        String articleAbstract = null;  //abstract, the sections of a structured one joined; null if there is none
        Matcher abstractMatcher = eUtilAbstractTextPattern.matcher(fetchResult);
        while (abstractMatcher.find())
        {
        	articleAbstract = (articleAbstract == null ? "" : articleAbstract + " ") + abstractMatcher.group(1);
        }
        if(articleAbstract==null || articleAbstract.equals(""))
        {
        	System.err.println("error retrieving article abstract! got: " + articleAbstract);
        }
        this.articelTitle = articleTitle;
        this.articleAbstract = articleAbstract;
	}


	/**
	 * reads the content of the given URL, with all lines joined without line breaks
	 * 
	 * @param urlString
	 * @return the content
	 */
	private StringBuffer fetchUrl(String urlString)
	{
		URL url = null;
		try
		{
			url = new URL(urlString);
		}
		catch(MalformedURLException e)
		{
			System.out.println("error when instanciating URL(" + urlString + ")");
			e.printStackTrace();
		}
		
        URLConnection eUtilsConnection  = null;
	    try
		{
	    	eUtilsConnection = url.openConnection();			
		}
		catch (IOException e)
		{
			System.out.println("error when opening connection for URL:" + urlString);
			e.printStackTrace();
		}			
		
        StringBuffer eUtilsResult = new StringBuffer();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(eUtilsConnection.getInputStream())))
		{
	        String line;
	        while ((line = br.readLine()) != null)
	        {
	        	eUtilsResult.append(line);
			}
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
        return eUtilsResult;		
	}
	
	
	/**
	 * this method will construct a object with already some attributes given
	 * 
	 * @param articlePubmedId
	 * @param articelTitle
	 * @param articleAbstract
	 */
	public PubmedEntry(int articlePubmedId, String articelTitle, String articleAbstract)
	{
		this.articlePubmedId = articlePubmedId;
		this.articelTitle = articelTitle;
		this.articleAbstract = articleAbstract;
	}
	
	/**
	 * @return the articlePubmedId
	 */
	public int getArticlePubmedId() {
		return articlePubmedId;
	}

	/**
	 * @return the articelTitle
	 */
	public String getArticelTitle() {
		return articelTitle;
	}

	/**
	 * @return the articleAbstract
	 */
	public String getArticleAbstract() {
		return articleAbstract;
	}

	public String[] getAbstractSentences() {
		return this.abstractSentences;
	}
	/**
	 * @param abstractSentences
	 *            the abstractSentences to set
	 */
	public void setAbstractSentences(String[] abstractSentences) {
		this.abstractSentences = abstractSentences;
	}	
	
	/**
	 * @param articelTitle the articelTitle to set
	 */
	public void setArticelTitle(String articelTitle) {
		this.articelTitle = articelTitle;
	}

	/**
	 * @param articleAbstract the articleAbstract to set
	 */
	public void setArticleAbstract(String articleAbstract) {
		this.articleAbstract = articleAbstract;
	}	
}
