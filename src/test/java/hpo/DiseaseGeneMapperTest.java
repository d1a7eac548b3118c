package hpo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiseaseGeneMapperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void write(String name, String text) throws IOException {
		FileWriter out = new FileWriter(new File(tmp.getRoot(), name));
		out.write(text);
		out.close();
	}

	@After
	public void resetOrphanetPath() {
		DiseaseGeneMapper.setOrphanetPath(null);
	}

	@Test
	public void orphanetDiseasesGetGenesThroughOmimOrHgncAndPassThemToXrefs() throws IOException {
		// genes 11 (OMIM gene 600001, HGNC 101), 22 (HGNC 202) and 33 (HGNC 303)
		write("gene_info", "9606\t11\tGENEA\t-\t-\tMIM:600001|HGNC:101\t1\t-\t-\tprotein-coding\n"
				+ "9606\t22\tGENEB\t-\t-\tHGNC:202\t2\t-\t-\tprotein-coding\n"
				+ "9606\t33\tGENEC\t-\t-\tHGNC:303\t3\t-\t-\tprotein-coding\n");
		write("mim2gene", "600001\tgene\t11\n");
		write("genemap", "1|2|3|4|5|6|7|8|9|600001|10|11|12|Some syndrome, 100100 (3)| | \n");
		// 5: gene by OMIM (the gene's own OrphaNumber 999 is not the disorder's); 7: genes by HGNC
		// only; 8: no gene
		write("en_product6.xml", "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<JDBOR><DisorderList count=\"3\">"
				+ "<Disorder id=\"1\"><OrphaNumber>5</OrphaNumber><Name lang=\"en\">Disorder five</Name>"
				+ "<DisorderGeneAssociationList><DisorderGeneAssociation><Gene id=\"9\"><OrphaNumber>999</OrphaNumber><Symbol>GENEA</Symbol>"
				+ "<ExternalReferenceList><ExternalReference><Source>OMIM</Source><Reference>600001</Reference></ExternalReference>"
				+ "<ExternalReference><Source>HGNC</Source><Reference>101</Reference></ExternalReference></ExternalReferenceList>"
				+ "</Gene></DisorderGeneAssociation></DisorderGeneAssociationList></Disorder>"
				+ "<Disorder id=\"2\"><OrphaCode>7</OrphaCode><Name lang=\"en\">Disorder seven</Name>"
				+ "<DisorderGeneAssociationList><DisorderGeneAssociation><Gene><Symbol>GENEB</Symbol>"
				+ "<ExternalReferenceList><ExternalReference><Source>HGNC</Source><Reference>202</Reference></ExternalReference>"
				+ "<ExternalReference><Source>Ensembl</Source><Reference>ENSG00000000001</Reference></ExternalReference></ExternalReferenceList></Gene></DisorderGeneAssociation>"
				+ "<DisorderGeneAssociation><Gene><Symbol>GENEC</Symbol><ExternalReferenceList>"
				+ "<ExternalReference><Source>HGNC</Source><Reference>HGNC:303</Reference></ExternalReference></ExternalReferenceList></Gene></DisorderGeneAssociation>"
				+ "</DisorderGeneAssociationList></Disorder>"
				+ "<Disorder id=\"3\"><OrphaNumber>8</OrphaNumber><Name lang=\"en\">Disorder eight</Name></Disorder>"
				+ "</DisorderList></JDBOR>\n");
		// the nested target disorder 7 inside 5 must not take 5's cross-reference
		write("en_product1.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<JDBOR><DisorderList count=\"2\">"
				+ "<Disorder id=\"1\"><OrphaNumber>5</OrphaNumber><Name lang=\"en\">Disorder five</Name>"
				+ "<DisorderDisorderAssociationList><DisorderDisorderAssociation><TargetDisorder><OrphaNumber>7</OrphaNumber></TargetDisorder>"
				+ "</DisorderDisorderAssociation></DisorderDisorderAssociationList>"
				+ "<ExternalReferenceList><ExternalReference><Source>OMIM</Source><Reference>100200</Reference></ExternalReference>"
				+ "<ExternalReference><Source>ICD-10</Source><Reference>Q87.1</Reference></ExternalReference></ExternalReferenceList></Disorder>"
				+ "<Disorder id=\"2\"><OrphaCode>7</OrphaCode><Name lang=\"en\">Disorder seven</Name>"
				+ "<ExternalReferenceList><ExternalReference><Source>OMIM</Source><Reference>100300</Reference></ExternalReference></ExternalReferenceList></Disorder>"
				+ "</DisorderList></JDBOR>\n");

		String path = tmp.getRoot().getPath();
		DiseaseGeneMapper.setOrphanetPath(path);
		DiseaseGeneMapper mapper = new DiseaseGeneMapper(path, null);

		assertEquals(new HashSet<Integer>(Arrays.asList(11)), mapper.getEntrezFromDisease(new DiseaseId("ORPHANET:5")));
		assertEquals(new HashSet<Integer>(Arrays.asList(22, 33)), mapper.getEntrezFromDisease(new DiseaseId("ORPHANET:7")));
		assertNull(mapper.getEntrezFromDisease(new DiseaseId("ORPHANET:8")));
		assertNull(mapper.getEntrezFromDisease(new DiseaseId("ORPHANET:999")));
		assertEquals(new HashSet<Integer>(Arrays.asList(11)), mapper.getEntrezFromDisease(new DiseaseId("OMIM:100200")));
		assertEquals(new HashSet<Integer>(Arrays.asList(22, 33)), mapper.getEntrezFromDisease(new DiseaseId("OMIM:100300")));
	}
}
