/*
 * Records the wall-clock time of each store-building stage with one Guava Stopwatch per stage,
 * then reports those times as an XML DOM document or as a semicolon-separated CSV file. Callers
 * bracket each stage with start and stop for the same ExplorationStage, and the stopwatch fields
 * are the only state the methods share. Each field stays null until its stage is started, which
 * lets both reports tell unstarted stages from measured ones. Reports read elapsed time at the
 * moment of the call, so a stage that is still running shows its time so far.
 */
package de.cybenix.semspect.store.exploration;

import com.google.common.base.Stopwatch;

import de.cybenix.common.csv.CsvWriter;
import de.cybenix.semspect.store.persistence.DomHelper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Collects the generation times of the individual store components, one stopwatch per stage.
 */
public class ExplorationTimings {
    private static final long NANOS_PER_MILLI = 1_000_000L;

    /**
     * One stopwatch per ExplorationStage, each null until start is called for that stage; null
     * here means the stage is left out of the XML report and written as "0" in the CSV.
     */
    private Stopwatch totalTime;
    private Stopwatch hdtFile;
    private Stopwatch dictionaryAndTriples;
    private Stopwatch hdtFoq;
    private Stopwatch rdfClassHierarchy;
    private Stopwatch propertyHierarchy;
    private Stopwatch propertyManager;
    private Stopwatch ctcIndices;
    private Stopwatch pvIndices;
    private Stopwatch resourceToRdfClassRepresentativeIndex;
    private Stopwatch resortedResources;
    private Stopwatch metagraph;
    private Stopwatch statistics;
    private Stopwatch languageSensitiveSorting;
    private Stopwatch rdfsLabel;
    private Stopwatch rdfContainer;
    private Stopwatch ctcRepresentative;

    /**
     * Replaces the stage's stopwatch with a freshly started one, so calling start twice for a
     * stage discards the earlier measurement instead of adding to it.
     */
    public void start(ExplorationStage stage) {
        // This is a switch statement, not an expression, so a stage constant without a case here
        // is ignored and its field stays null.
        switch (stage) {
            case TOTAL_TIME -> totalTime = Stopwatch.createStarted();
            case HDT_FILE -> hdtFile = Stopwatch.createStarted();
            case HDT_FOQ -> hdtFoq = Stopwatch.createStarted();
            case SEMSPECT_DICTIONARY_AND_TRIPLES -> dictionaryAndTriples = Stopwatch.createStarted();
            case RDF_CLASS_HIERARCHY -> rdfClassHierarchy = Stopwatch.createStarted();
            case PROPERTY_HIERARCHY -> propertyHierarchy = Stopwatch.createStarted();
            case PROPERTY_MANAGER -> propertyManager = Stopwatch.createStarted();
            case CTC_INDICES -> ctcIndices = Stopwatch.createStarted();
            case PV_INDICES -> pvIndices = Stopwatch.createStarted();
            case RESOURCE_TO_RDF_CLASS_REPRESENTATIVE_INDEX -> resourceToRdfClassRepresentativeIndex = Stopwatch.createStarted();
            case RESORTED_RESOURCES_INDEX -> resortedResources = Stopwatch.createStarted();
            case LANGUAGE_SENSITIVE_SORTING_INDEX -> languageSensitiveSorting = Stopwatch.createStarted();
            case RDFS_LABEL_INDEX -> rdfsLabel = Stopwatch.createStarted();
            case METAGRAPH -> metagraph = Stopwatch.createStarted();
            case SEMSPECT_EXPLORATION_STATISTICS -> statistics = Stopwatch.createStarted();
            case RDF_CONTAINER_INDEX -> rdfContainer = Stopwatch.createStarted();
            case CTC_REPRESENTATIVE_INDEX -> ctcRepresentative = Stopwatch.createStarted();
        }
    }

    /**
     * Start must come first for the same stage: otherwise the field is null and stop throws
     * NullPointerException. A second stop on the same stopwatch makes Guava throw
     * IllegalStateException, because stop requires a running stopwatch.
     */
    public void stop(ExplorationStage stage) {
        switch (stage) {
            case TOTAL_TIME -> totalTime.stop();
            case HDT_FILE -> hdtFile.stop();
            case HDT_FOQ -> hdtFoq.stop();
            case SEMSPECT_DICTIONARY_AND_TRIPLES -> dictionaryAndTriples.stop();
            case RDF_CLASS_HIERARCHY -> rdfClassHierarchy.stop();
            case PROPERTY_HIERARCHY -> propertyHierarchy.stop();
            case PROPERTY_MANAGER -> propertyManager.stop();
            case CTC_INDICES -> ctcIndices.stop();
            case PV_INDICES -> pvIndices.stop();
            case RESOURCE_TO_RDF_CLASS_REPRESENTATIVE_INDEX -> resourceToRdfClassRepresentativeIndex.stop();
            case RESORTED_RESOURCES_INDEX -> resortedResources.stop();
            case LANGUAGE_SENSITIVE_SORTING_INDEX -> languageSensitiveSorting.stop();
            case RDFS_LABEL_INDEX -> rdfsLabel.stop();
            case METAGRAPH -> metagraph.stop();
            case SEMSPECT_EXPLORATION_STATISTICS -> statistics.stop();
            case RDF_CONTAINER_INDEX -> rdfContainer.stop();
            case CTC_REPRESENTATIVE_INDEX -> ctcRepresentative.stop();
        }
    }


    /**
     * Builds a fresh document whose single root element has one child per started stage, named by
     * a fixed tag and holding the elapsed whole milliseconds as text. Stages never started produce
     * no child, so the report can hold anywhere from none to all stages.
     */
    public Document buildReport() {
        Document doc = DomHelper.newDocument();
        Element elementWithTimes = doc.createElement("GenerationTimeInMilliseconds");
        doc.appendChild(elementWithTimes);
        // elapsed truncates to whole milliseconds, so a stage that ran 1,999,999 ns is reported as
        // 1. A stopwatch that is still running reports its time up to this call.
        if (this.hdtFile != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "HDT",
                    String.valueOf(this.hdtFile.elapsed(TimeUnit.MILLISECONDS))));
        if (this.hdtFoq != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "HDTFoQIndex",
                    String.valueOf(this.hdtFoq.elapsed(TimeUnit.MILLISECONDS))));
        if (this.dictionaryAndTriples != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "SemSpectDictionaryAndTriples",
                    String.valueOf(this.dictionaryAndTriples.elapsed(TimeUnit.MILLISECONDS))));
        if (this.rdfClassHierarchy != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "RDFClassHierarchyRoaringBitmap",
                    String.valueOf(this.rdfClassHierarchy.elapsed(TimeUnit.MILLISECONDS))));
        if (this.propertyHierarchy != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "PropertyHierarchy",
                    String.valueOf(this.propertyHierarchy.elapsed(TimeUnit.MILLISECONDS))));
        if (this.propertyManager != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "PropertyManager",
                    String.valueOf(this.propertyManager.elapsed(TimeUnit.MILLISECONDS))));
        if (this.pvIndices != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "PVIndices",
                    String.valueOf(this.pvIndices.elapsed(TimeUnit.MILLISECONDS))));
        if (this.ctcIndices != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "CtCIndices",
                    String.valueOf(this.ctcIndices.elapsed(TimeUnit.MILLISECONDS))));
        if (this.ctcRepresentative != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "CtCRepresentativeIndex",
                    String.valueOf(this.ctcRepresentative.elapsed(TimeUnit.MILLISECONDS))));
        if (this.resourceToRdfClassRepresentativeIndex != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "ResourceToRDFClassRepresentativeIndex",
                    String.valueOf(this.resourceToRdfClassRepresentativeIndex.elapsed(TimeUnit.MILLISECONDS))));
        if (this.languageSensitiveSorting != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "LanguageSensitiveSortingIndex",
                    String.valueOf(this.languageSensitiveSorting.elapsed(TimeUnit.MILLISECONDS))));
        if (this.resortedResources != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "ResourcesSortedByLiteralsIndex",
                    String.valueOf(this.resortedResources.elapsed(TimeUnit.MILLISECONDS))));
        if (this.rdfContainer != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "RDFContainerIndex",
                    String.valueOf(this.rdfContainer.elapsed(TimeUnit.MILLISECONDS))));
        // The XML tag for the rdfsLabel stopwatch is "RDFClassLabelManager", while writeCsv names
        // the same stage "RDFSLabelIndex"; consumers of either format rely on these exact strings.
        if (this.rdfsLabel != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "RDFClassLabelManager",
                    String.valueOf(this.rdfsLabel.elapsed(TimeUnit.MILLISECONDS))));
        if (this.metagraph != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "Metagraph",
                    String.valueOf(this.metagraph.elapsed(TimeUnit.MILLISECONDS))));
        if (this.statistics != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "Statistics",
                    String.valueOf(this.statistics.elapsed(TimeUnit.MILLISECONDS))));
        // The total time is appended last, after all component stages, so it is the final child
        // element in document order.
        if (this.totalTime != null)
            elementWithTimes.appendChild(DomHelper.createTextElement(doc, "TotalGenerationTime",
                    String.valueOf(this.totalTime.elapsed(TimeUnit.MILLISECONDS))));

        return doc;
    }

    /**
     * Writes a header plus a fixed set of 15 rows (dataset, component, milliseconds), one per
     * listed stage, in the order built below. HDT_FILE and HDT_FOQ have no row, so their times
     * appear only in buildReport. A stage that was never started still gets its row, with "0" as
     * the time, so the column layout is the same for every dataset.
     */
    public void writeCsv(String dataset, Path out) {
        List<List<String>> rows = new ArrayList<>();
        // Each row passes "0" as the default, so an unstarted stage and one that finished in under
        // a millisecond both read as 0 in the file.
        rows.add(List.of(dataset, "DictionaryAndTriples", elapsedOrDefault(ExplorationStage.SEMSPECT_DICTIONARY_AND_TRIPLES, "0")));
        rows.add(List.of(dataset, "RDFClassHierarchyRoaringBitmap", elapsedOrDefault(ExplorationStage.RDF_CLASS_HIERARCHY, "0")));
        rows.add(List.of(dataset, "PropertyHierarchy", elapsedOrDefault(ExplorationStage.PROPERTY_HIERARCHY, "0")));
        rows.add(List.of(dataset, "PropertyManager", elapsedOrDefault(ExplorationStage.PROPERTY_MANAGER, "0")));
        rows.add(List.of(dataset, "PVIndices", elapsedOrDefault(ExplorationStage.PV_INDICES, "0")));
        rows.add(List.of(dataset, "CtCIndices", elapsedOrDefault(ExplorationStage.CTC_INDICES, "0")));
        rows.add(List.of(dataset, "CtCRepresentativeIndex", elapsedOrDefault(ExplorationStage.CTC_REPRESENTATIVE_INDEX, "0")));
        rows.add(List.of(dataset, "ResourceToRDFClassRepresentativeIndex", elapsedOrDefault(ExplorationStage.RESOURCE_TO_RDF_CLASS_REPRESENTATIVE_INDEX, "0")));
        rows.add(List.of(dataset, "ResourcesSortedByLiteralsIndex", elapsedOrDefault(ExplorationStage.RESORTED_RESOURCES_INDEX, "0")));
        rows.add(List.of(dataset, "LanguageSensitiveSortingIndex", elapsedOrDefault(ExplorationStage.LANGUAGE_SENSITIVE_SORTING_INDEX, "0")));
        rows.add(List.of(dataset, "RDFSLabelIndex", elapsedOrDefault(ExplorationStage.RDFS_LABEL_INDEX, "0")));
        rows.add(List.of(dataset, "RDFContainerIndex", elapsedOrDefault(ExplorationStage.RDF_CONTAINER_INDEX, "0")));
        rows.add(List.of(dataset, "Metagraph", elapsedOrDefault(ExplorationStage.METAGRAPH, "0")));
        rows.add(List.of(dataset, "Statistics", elapsedOrDefault(ExplorationStage.SEMSPECT_EXPLORATION_STATISTICS, "0")));
        rows.add(List.of(dataset, "TotalGenerationTime", elapsedOrDefault(ExplorationStage.TOTAL_TIME, "0")));
        // The header names three columns, matching the three values in every row, and ";" is the
        // field separator passed to CsvWriter.
        try {
            CsvWriter.write(out, List.of("dataset", "component", "timeInMS"), rows, ";");
        } catch (IOException ex) {
            // The checked IOException is rethrown as the unchecked IllegalStateException with the
            // original as its cause, so callers need no throws clause but a failed write still
            // stops them.
            throw new IllegalStateException(ex);
        }
    }

    // Elapsed milliseconds of the stage, or the given default if the stage was never started.
    private String elapsedOrDefault(ExplorationStage stage, String defaultValue) {
        // A switch expression over an enum with no default must name every constant, so adding a
        // stage to ExplorationStage needs a case here or this will not compile.
        Stopwatch watch = switch (stage) {
            case TOTAL_TIME -> totalTime;
            case HDT_FILE -> hdtFile;
            case HDT_FOQ -> hdtFoq;
            case SEMSPECT_DICTIONARY_AND_TRIPLES -> dictionaryAndTriples;
            case RDF_CLASS_HIERARCHY -> rdfClassHierarchy;
            case PROPERTY_HIERARCHY -> propertyHierarchy;
            case PROPERTY_MANAGER -> propertyManager;
            case CTC_INDICES -> ctcIndices;
            case PV_INDICES -> pvIndices;
            case RESOURCE_TO_RDF_CLASS_REPRESENTATIVE_INDEX -> resourceToRdfClassRepresentativeIndex;
            case RESORTED_RESOURCES_INDEX -> resortedResources;
            case LANGUAGE_SENSITIVE_SORTING_INDEX -> languageSensitiveSorting;
            case RDFS_LABEL_INDEX -> rdfsLabel;
            case METAGRAPH -> metagraph;
            case SEMSPECT_EXPLORATION_STATISTICS -> statistics;
            case RDF_CONTAINER_INDEX -> rdfContainer;
            case CTC_REPRESENTATIVE_INDEX -> ctcRepresentative;
        };
        // A null field means start was never called for this stage, so the caller's default is
        // returned rather than dereferencing the missing stopwatch.
        if (watch == null)
            return defaultValue;
        // Stopped stopwatches give their final duration and running ones the time so far, in
        // truncated whole milliseconds; for example 2,500,000 ns becomes "2".
        return String.valueOf(watch.elapsed(TimeUnit.MILLISECONDS));
    }
}
