/*
 * Measures how long each phase of store generation takes and reports the results as an XML
 * document or as records appended to a CSV file. Each TimedPhase maps to its own Guava Stopwatch
 * field. start(phase) creates and starts that stopwatch and stop(phase) halts it, so a phase must
 * be started before it is stopped. Both report methods read the same fields: toXmlDocument emits
 * only phases that were started, while writeCsv writes a fixed set of records and puts 0 for any
 * phase never started. A stopwatch still running at report time contributes its elapsed time so
 * far.
 */
package de.cybenix.semspect.store.exploration;

import com.google.common.base.Stopwatch;

import de.cybenix.util.CsvFiles;
import de.cybenix.semspect.store.persistence.XmlWriter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GenerationTimer {

    private static final long NANOS_PER_MILLI = 1000000L;

    /**
     * Each field stays null until start is called for its phase. toXmlDocument and formatElapsed
     * use that null to tell a phase that never ran from one that took 0 ms.
     */
    private Stopwatch totalTimer;
    private Stopwatch hdtTimer;
    private Stopwatch dictionaryAndTriplesTimer;
    private Stopwatch hdtFoqTimer;
    private Stopwatch rdfClassHierarchyTimer;
    private Stopwatch propertyHierarchyTimer;
    private Stopwatch propertyManagerTimer;

    private Stopwatch ctcIndicesTimer;

    private Stopwatch pvIndicesTimer;
    private Stopwatch resourceToRdfClassTimer;
    private Stopwatch resortedResourcesTimer;
    private Stopwatch metagraphTimer;
    private Stopwatch statisticsTimer;
    private Stopwatch languageSortingTimer;
    private Stopwatch rdfsLabelTimer;
    private Stopwatch rdfContainerTimer;
    private Stopwatch ctcRepresentativeTimer;

    /**
     * Always creates a fresh stopwatch, so starting a phase again discards the earlier measurement
     * instead of adding to it. For example, 300 ms followed by a restart that runs 200 ms reports
     * 200. This switch statement has no default, so a TimedPhase constant without a case here is
     * silently not timed.
     */
    public void start(TimedPhase phase) {
        switch (phase) {
            case HDT_FOQ -> hdtFoqTimer = Stopwatch.createStarted();
            case SEMSPECT_DICTIONARY_AND_TRIPLES -> dictionaryAndTriplesTimer = Stopwatch.createStarted();
            case RDF_CLASS_HIERARCHY -> rdfClassHierarchyTimer = Stopwatch.createStarted();
            case PROPERTY_HIERARCHY -> propertyHierarchyTimer = Stopwatch.createStarted();
            case PROPERTY_MANAGER -> propertyManagerTimer = Stopwatch.createStarted();
            case HDT_FILE -> hdtTimer = Stopwatch.createStarted();
            case TOTAL_TIME -> totalTimer = Stopwatch.createStarted();
            case PV_INDICES -> pvIndicesTimer = Stopwatch.createStarted();
            case CTC_INDICES -> ctcIndicesTimer = Stopwatch.createStarted();
            case RESORTED_RESOURCES_INDEX -> resortedResourcesTimer = Stopwatch.createStarted();
            case RESOURCE_TO_RDF_CLASS_REPRESENTATIVE_INDEX -> resourceToRdfClassTimer = Stopwatch.createStarted();
            case SEMSPECT_EXPLORATION_STATISTICS -> statisticsTimer = Stopwatch.createStarted();
            case METAGRAPH -> metagraphTimer = Stopwatch.createStarted();
            case LANGUAGE_SENSITIVE_SORTING_INDEX -> languageSortingTimer = Stopwatch.createStarted();
            case RDF_COLLECTION_INDEX -> rdfContainerTimer = Stopwatch.createStarted();
            case CTC_REPRESENTATIVE_INDEX -> ctcRepresentativeTimer = Stopwatch.createStarted();
            case RDFS_LABEL_INDEX -> rdfsLabelTimer = Stopwatch.createStarted();
        }
    }

    /**
     * The field for a phase that was never started is still null, so stopping it throws a
     * NullPointerException. Guava's Stopwatch.stop also throws IllegalStateException if that
     * stopwatch is already stopped, so each start may be followed by at most one stop.
     */
    public void stop(TimedPhase phase) {
        switch (phase) {
            case HDT_FOQ -> hdtFoqTimer.stop();
            case SEMSPECT_DICTIONARY_AND_TRIPLES -> dictionaryAndTriplesTimer.stop();
            case RDF_CLASS_HIERARCHY -> rdfClassHierarchyTimer.stop();
            case PROPERTY_HIERARCHY -> propertyHierarchyTimer.stop();
            case PROPERTY_MANAGER -> propertyManagerTimer.stop();
            case HDT_FILE -> hdtTimer.stop();
            case TOTAL_TIME -> totalTimer.stop();
            case PV_INDICES -> pvIndicesTimer.stop();
            case CTC_INDICES -> ctcIndicesTimer.stop();
            case RESORTED_RESOURCES_INDEX -> resortedResourcesTimer.stop();
            case RESOURCE_TO_RDF_CLASS_REPRESENTATIVE_INDEX -> resourceToRdfClassTimer.stop();
            case SEMSPECT_EXPLORATION_STATISTICS -> statisticsTimer.stop();
            case METAGRAPH -> metagraphTimer.stop();
            case LANGUAGE_SENSITIVE_SORTING_INDEX -> languageSortingTimer.stop();
            case RDF_COLLECTION_INDEX -> rdfContainerTimer.stop();
            case CTC_REPRESENTATIVE_INDEX -> ctcRepresentativeTimer.stop();
            case RDFS_LABEL_INDEX -> rdfsLabelTimer.stop();
        }
    }

    /**
     * The root element is GenerationTimeInMilliseconds, with one child text element per started
     * phase in the fixed order below and TotalGenerationTime last. Some element names differ from
     * the CSV component names, for example SemSpectDictionaryAndTriples here versus
     * DictionaryAndTriples in writeCsv, so renaming one in either format does not carry over to
     * the other.
     */
    public Document toXmlDocument() {
        Document document = XmlWriter.createDocument();
        Element rootElement = document.createElement("GenerationTimeInMilliseconds");
        document.appendChild(rootElement);
        // elapsed(MILLISECONDS) truncates toward zero: a phase that ran 1999.8 ms is written as
        // 1999, and one shorter than 1 ms as 0.
        if (hdtTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "HDT", String.valueOf(hdtTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (hdtFoqTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "HDTFoQIndex", String.valueOf(hdtFoqTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (dictionaryAndTriplesTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "SemSpectDictionaryAndTriples", String.valueOf(dictionaryAndTriplesTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (rdfClassHierarchyTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "RDFClassHierarchyRoaringBitmap", String.valueOf(rdfClassHierarchyTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (propertyHierarchyTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "PropertyHierarchy", String.valueOf(propertyHierarchyTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (propertyManagerTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "PropertyManager", String.valueOf(propertyManagerTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (pvIndicesTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "PVIndices", String.valueOf(pvIndicesTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (ctcIndicesTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "CtCIndices", String.valueOf(ctcIndicesTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (ctcRepresentativeTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "CtCRepresentativeIndex", String.valueOf(ctcRepresentativeTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (resourceToRdfClassTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "ResourceToRDFClassRepresentativeIndex", String.valueOf(resourceToRdfClassTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (languageSortingTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "LanguageSensitiveSortingIndex", String.valueOf(languageSortingTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (resortedResourcesTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "ResourcesSortedByLiteralsIndex", String.valueOf(resortedResourcesTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (rdfContainerTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "RDFContainerIndex", String.valueOf(rdfContainerTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        // RDFS_LABEL_INDEX is reported as RDFClassLabelManager here but as RDFSLabelIndex in the
        // CSV.
        if (rdfsLabelTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "RDFClassLabelManager", String.valueOf(rdfsLabelTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (metagraphTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "Metagraph", String.valueOf(metagraphTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (statisticsTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "Statistics", String.valueOf(statisticsTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        if (totalTimer != null) {
            rootElement.appendChild(XmlWriter.textElement(document, "TotalGenerationTime", String.valueOf(totalTimer.elapsed(TimeUnit.MILLISECONDS))));
        }
        return document;
    }

    /**
     * Appends fifteen records per call, one per listed phase, each holding the dataset, the
     * component name and the milliseconds, regardless of which phases ran. HDT_FILE and HDT_FOQ
     * get no record here, although toXmlDocument reports them. For example, with dataset d and
     * only TOTAL_TIME started and then stopped after 1200 ms, fourteen records carry 0 and the
     * last holds d, TotalGenerationTime, 1200.
     */
    public void writeCsv(String dataset, Path path) {
        List<List<String>> records = new ArrayList<>();
        records.add(List.of(dataset, "DictionaryAndTriples", formatElapsed(TimedPhase.SEMSPECT_DICTIONARY_AND_TRIPLES, "0")));
        records.add(List.of(dataset, "RDFClassHierarchyRoaringBitmap", formatElapsed(TimedPhase.RDF_CLASS_HIERARCHY, "0")));
        records.add(List.of(dataset, "PropertyHierarchy", formatElapsed(TimedPhase.PROPERTY_HIERARCHY, "0")));
        records.add(List.of(dataset, "PropertyManager", formatElapsed(TimedPhase.PROPERTY_MANAGER, "0")));
        records.add(List.of(dataset, "PVIndices", formatElapsed(TimedPhase.PV_INDICES, "0")));
        records.add(List.of(dataset, "CtCIndices", formatElapsed(TimedPhase.CTC_INDICES, "0")));
        records.add(List.of(dataset, "CtCRepresentativeIndex", formatElapsed(TimedPhase.CTC_REPRESENTATIVE_INDEX, "0")));
        records.add(List.of(dataset, "ResourceToRDFClassRepresentativeIndex", formatElapsed(TimedPhase.RESOURCE_TO_RDF_CLASS_REPRESENTATIVE_INDEX, "0")));
        records.add(List.of(dataset, "ResourcesSortedByLiteralsIndex", formatElapsed(TimedPhase.RESORTED_RESOURCES_INDEX, "0")));
        records.add(List.of(dataset, "LanguageSensitiveSortingIndex", formatElapsed(TimedPhase.LANGUAGE_SENSITIVE_SORTING_INDEX, "0")));
        records.add(List.of(dataset, "RDFSLabelIndex", formatElapsed(TimedPhase.RDFS_LABEL_INDEX, "0")));
        records.add(List.of(dataset, "RDFContainerIndex", formatElapsed(TimedPhase.RDF_COLLECTION_INDEX, "0")));
        records.add(List.of(dataset, "Metagraph", formatElapsed(TimedPhase.METAGRAPH, "0")));
        records.add(List.of(dataset, "Statistics", formatElapsed(TimedPhase.SEMSPECT_EXPLORATION_STATISTICS, "0")));
        records.add(List.of(dataset, "TotalGenerationTime", formatElapsed(TimedPhase.TOTAL_TIME, "0")));
        // The IOException from CsvFiles is rethrown wrapped in an unchecked IllegalStateException,
        // so callers declare nothing, but a failed write still ends the calling flow unless they
        // catch it.
        try {
            CsvFiles.appendCsvRecords(path, List.of("dataset", "component", "timeInMS"), records, ";");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the elapsed milliseconds of the phase's stopwatch, or ifNotSet when the phase was
     * never started; a running stopwatch yields its time so far. Because this is a switch
     * expression with no default, it must cover every TimedPhase constant: a newly added constant
     * stops compilation here until it gets a case, unlike the switch statements in start and stop.
     */
    private String formatElapsed(TimedPhase phase, String ifNotSet) {
        Stopwatch timer = switch (phase) {
            case HDT_FOQ -> hdtFoqTimer;
            case SEMSPECT_DICTIONARY_AND_TRIPLES -> dictionaryAndTriplesTimer;
            case RDF_CLASS_HIERARCHY -> rdfClassHierarchyTimer;
            case PROPERTY_HIERARCHY -> propertyHierarchyTimer;
            case PROPERTY_MANAGER -> propertyManagerTimer;
            case HDT_FILE -> hdtTimer;
            case TOTAL_TIME -> totalTimer;
            case PV_INDICES -> pvIndicesTimer;
            case CTC_INDICES -> ctcIndicesTimer;
            case RESORTED_RESOURCES_INDEX -> resortedResourcesTimer;
            case RESOURCE_TO_RDF_CLASS_REPRESENTATIVE_INDEX -> resourceToRdfClassTimer;
            case SEMSPECT_EXPLORATION_STATISTICS -> statisticsTimer;
            case METAGRAPH -> metagraphTimer;
            case LANGUAGE_SENSITIVE_SORTING_INDEX -> languageSortingTimer;
            case RDF_COLLECTION_INDEX -> rdfContainerTimer;
            case CTC_REPRESENTATIVE_INDEX -> ctcRepresentativeTimer;
            case RDFS_LABEL_INDEX -> rdfsLabelTimer;
        };
        if (timer == null) {
            return ifNotSet;
        }
        return String.valueOf(timer.elapsed(TimeUnit.MILLISECONDS));
    }
}
