/*
 * Adds the frequency-weighted features of each Smith syndrome to the matching disease entries as
 * new annotations. It writes the Smith entries to one file before the change and to another after
 * it, then writes every loaded disease entry to a third file. The "new" Smith file is the
 * annotation file that the score-distribution sampler loads.
 */
package valrono.benchmark.patientsimulation;

import hpo.Annotation;
import hpo.DiseaseEntry;
import hpo.FeatureWithFrequency;
import hpo.HPOutils;
import hpo.SimulatePatients;
import hpo.Syndrome;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import ontologizer.go.Term;

/**
 * Builds new annotation files by adding the features from Smith's feature collection,
 * with their frequencies, to the corresponding disease entries.
 * 
 *
 */
public class GenerateNewAnnotationFile {
	
	public static void main(String[] args) throws IOException {
		
		HPOutils.setOboFile("/home/user/tmp/human-phenotype-ontology.obo");
		HPOutils.setMim2termFile("/home/user/tmp/phenotype_annotation.omim");
		HPOutils.parseOntoAndAssociation();
		
		ArrayList<Syndrome> smithSyndromes = SimulatePatients.readSyndromes("/nfs/user/workspace/phenomizer_manuscript/smith/Disease2OMIM.txt", "/nfs/user/workspace/phenomizer_manuscript/smith/SmithFrequencies.txt");
		
		// A snapshot of the Smith entries taken before any annotation is added.
		BufferedWriter out = new BufferedWriter(new FileWriter("/home/user/tmp/smithAnnotFile.old"));
		for (Syndrome s: smithSyndromes) {
			DiseaseEntry entry = HPOutils.diseaseId2entry.get(s.getSyndromeDiseaseId());
			out.write(entry.toString(false));
		}
		out.close();
		
		// Every new annotation gets today's date, formatted as year.month.day.
		String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
		for (Syndrome s: smithSyndromes) {
			DiseaseEntry entry = HPOutils.diseaseId2entry.get(s.getSyndromeDiseaseId());
						
			for (FeatureWithFrequency fwf: s.getFeatures()) {
				Term term = fwf.getTerm();
				HPOutils.Subontology subontology = HPOutils.getSubontology(term);
				// The frequency is turned from a fraction into a percentage string; for example,
				// 0.25 becomes "25.0000 %".
				double freq = fwf.getFrequency()*100;
				String freqStr = String.format("%.4f", freq) + " %";
				// Each feature becomes an IEA-coded annotation, with the disease id prefixed by
				// "MIM:".
				Annotation annotation = new Annotation(term, Annotation.EvidenceCode.IEA, null, freqStr, subontology, false, "MIM:" + s.getSyndromeDiseaseId(), "HPO");
				annotation.setDate(today);
				entry.addAnnotation(annotation);
			}
			
			HPOutils.diseaseId2entry.put(s.getSyndromeDiseaseId(), entry);
		}
		
		out = new BufferedWriter(new FileWriter("/home/user/tmp/smithAnnotFile.new"));
		for (Syndrome s: smithSyndromes) {
			DiseaseEntry entry = HPOutils.diseaseId2entry.get(s.getSyndromeDiseaseId());
			out.write(entry.toString(false));
		}
		out.close();
		
		
		// Covers all loaded entries, the modified Smith entries among them.
		out = new BufferedWriter(new FileWriter("/home/user/tmp/annotFile.new"));
		for (DiseaseEntry entry: HPOutils.diseaseId2entry.values()) {
			out.write(entry.toString(false));
		}
		out.close();
	}

}
