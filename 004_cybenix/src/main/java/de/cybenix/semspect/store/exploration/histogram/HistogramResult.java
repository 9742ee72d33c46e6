/*
 * Holds the class and user-defined-category histogram entries and renders them as plain text
 * sections, with one CRLF-terminated line per entry.
 */
package de.cybenix.semspect.store.exploration.histogram;

import java.util.Collections;
import java.util.List;

/**
 * Result of histogram computation
 */
public class HistogramResult {

	private final List<ResultEntry> classHistogram;
	private final List<ResultEntry> udcHistogram;
	
	HistogramResult(List<ResultEntry> classHistogram, List<ResultEntry> udcHistogram) {
		this.classHistogram = classHistogram;
		this.udcHistogram = udcHistogram;
	}

	HistogramResult(List<ResultEntry> classHistogram) {
		this.classHistogram = classHistogram;
		// With no category list the UDC histogram is an empty list, so its getter and formatting
		// see an empty list rather than null.
		this.udcHistogram = Collections.emptyList();
	}
	
	private static StringBuilder formatEntries(List<ResultEntry> entries) {
		StringBuilder sb = new StringBuilder();
		for (ResultEntry entry : entries) {
			// Each entry becomes name (count/size): a ResultEntry named A with count 3 and size 10
			// gives the line A (3/10).
			sb.append(entry.getName()).append(" (").append(entry.getCount()).append("/").append(entry.getSize()).append(")").append("\r\n");
		}
		return sb;
	}
	
	public List<ResultEntry> getClassHistogram() {
		return classHistogram;
	}
	
	public List<ResultEntry> getUdcHistogram() {
		return udcHistogram;
	}
	
	public String toReport() {
		StringBuilder report = new StringBuilder();
		// The class section always comes first, and the UDC header is printed even when that
		// section has no entries.
		report.append(formatClassHistogram());
		report.append(formatUdcHistogram());
		return report.toString();
	}
	
	public String formatClassHistogram() {
		StringBuilder report = new StringBuilder();
		report.append("RDF class histograms:").append("\r\n");
		report.append(formatEntries(classHistogram));
		return report.toString();
	}
	
	public String formatUdcHistogram() {
		StringBuilder report = new StringBuilder();
		report.append("UDC histograms:").append("\r\n");
		report.append(formatEntries(udcHistogram));
		return report.toString();
	}

}
