/*
 * Builds an on-disk exploration store from RDF inputs and returns it opened as a
 * SemSpectExploration. Construction already deletes and recreates the index directory and starts a
 * CSV memory logger. buildStore then parses the sources into a dictionary and triple store, in one
 * pass or two, and serializes them. It derives a fixed chain of indices, writing each under the
 * index directory and handing several on to later steps: the property hierarchy and closure feed
 * the representative index and class hierarchy, which feed the CtC and PV indices, which feed the
 * property manager and sorted-resources index. Finally it opens the directory to produce the
 * metagraph, statistics and text dumps.
 */
package de.cybenix.semspect.store.exploration;

import de.cybenix.core.closure.model.ClosureCalculator;
import de.cybenix.closure.model.PropertyHierarchy;
import de.cybenix.core.closure.model.PropertyHierarchyBuilder;
import de.cybenix.core.data.triple.Triple2;
import de.cybenix.core.data.triple.TripleComponent;
import de.cybenix.core.data.triple.TripleStore;
import de.cybenix.core.dataset.DictionaryAndTriples;
import de.cybenix.core.dataset.Ontology;
import de.cybenix.core.dataset.RdfTransformer;
import de.cybenix.core.dataset.RdfTransformerBuilder;
import de.cybenix.core.dataset.RdfTransformerOption;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.dictionary.EncodingSettings;
import de.cybenix.dictionary.LanguageIndexBuilder;
import de.cybenix.dictionary.LanguageSortingIndex;
import de.cybenix.dictionary.section.CompressionMode;
import de.cybenix.core.hierarchy.ClassHierarchy;
import de.cybenix.core.hierarchy.RcaStrategy;
import de.cybenix.rdf.parsing.input.RdfInput;
import de.cybenix.index2.ResourceClassIndex;
import de.cybenix.core.util.BiMapWriter;
import de.cybenix.core.util.ExceptionLogWriter;
import de.cybenix.core.util.ResourceLoader;
import de.cybenix.core.util.TripleComponents;
import de.cybenix.core.util.io.DictionaryFileIo;
import de.cybenix.memory.CsvMemoryLogger;
import de.cybenix.memory.LowMemoryAction;
import de.cybenix.memory.MemoryWatchdog;
import de.cybenix.rdf.RdfSupport;
import de.cybenix.core.util.settings.ConsideredTriples;
import de.cybenix.core.util.settings.GenerationMethod;
import de.cybenix.semspect.store.exploration.statistics.MemoryConsumptionStats;
import de.cybenix.semspect.store.exploration.statistics.SemSpectExplorationStats;
import de.cybenix.semspect.store.exploration.view.table.sorting.SortedResourcesIndexBuilder;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.container.ContainerIndexBuilder;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.property.MatchMode;
import de.cybenix.semspect.store.indices.property.PredicateValueIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndexer;
import de.cybenix.semspect.store.indices.generation.CtcIndicesGenerator;
import de.cybenix.semspect.store.indices.generation.PvIndexGenerator;
import de.cybenix.semspect.store.persistence.ExplorationStore;
import de.cybenix.semspect.store.persistence.KryoConfig;
import de.cybenix.semspect.store.persistence.StoreDefaults;
import de.cybenix.semspect.store.persistence.exception.ExplorationException;
import de.cybenix.semspect.store.persistence.exception.StoreException;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.compress.utils.FileNameUtils;
import org.eclipse.collections.impl.bimap.mutable.HashBiMap;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.tinylog.Logger;

public class StoreGenerator {

    /**
     * Passed to the RDF transformer builder to choose the compact dictionary variant.
     */
    private final boolean compactDictionary;

    /**
     * When null, no language sorting index is built, and the sorted-resources builder receives
     * null instead.
     */
    @Nullable
    private final Locale locale;

    /**
     * ONE_PASS selects the single-iteration transform; any other value takes the two-pass branch
     * in generateDictionaryAndTriples.
     */
    private final GenerationMethod generationMethod;
    /**
     * Stored on the dataset after it is built, where the property manager step reads it back.
     */
    private final ConsideredTriples consideredTriples;
    private final int numberOfThreads;

    private final List<RdfInput> rdfSources;

    /**
     * Created in init and advanced once per finished component; phase messages are set through
     * startPhase.
     */
    private ProgressTracker progressTracker;

    /**
     * Collects per-stage durations; its CSV is written during writeStatistics.
     */
    private ExplorationTimings timer;

    private final Path indexDirectory;

    /**
     * Null until generateDictionaryAndTriples assigns it, and every index step afterwards reads
     * it, so that method must run first.
     */
    private Ontology dataset;

    /**
     * Created in init, relabelled by startPhase so samples are attributed to the current phase,
     * and terminated in buildStore's finally block.
     */
    private CsvMemoryLogger memoryWatchdog;

    private final boolean includeInferred;

    private final boolean includeResourceSorting;

    /**
     * Passed to the transformer, the Ontology and, as a separate copy, the closure calculator.
     */
    private final Set<RdfTransformerOption> excludedResources;

    private final CompressionMode stringLiteralSectionType;

    private final CompressionMode iriSectionType;

    /**
     * Handed only to the one-pass MemoryWatchdog; the builder leaves it null unless
     * setMemoryCallback is called.
     */
    private final Runnable memoryCallback;

    /**
     * Stores the settings and runs init, so merely constructing a generator wipes any existing
     * content of indexDirectory.
     */
    public StoreGenerator(List<RdfInput> rdfSources,
                          Path indexDirectory,
                          GenerationMethod generationMethod,
                          int numberOfThreads,
                          boolean compactDictionary,
                          ConsideredTriples consideredTriples,
                          @Nullable Locale locale,
                          boolean includeInferred,
                          CompressionMode stringLiteralSectionType,
                          CompressionMode iriSectionType,
                          boolean includeResourceSorting,
                          List<RdfTransformerOption> excludedResources,
                          Runnable memoryCallback) {
        this.compactDictionary = compactDictionary;
        this.locale = locale;
        this.generationMethod = generationMethod;
        this.consideredTriples = consideredTriples;
        this.numberOfThreads = numberOfThreads;
        this.rdfSources = rdfSources;
        this.indexDirectory = indexDirectory;
        this.includeInferred = includeInferred;
        this.stringLiteralSectionType = stringLiteralSectionType;
        this.iriSectionType = iriSectionType;
        this.includeResourceSorting = includeResourceSorting;
        // Copying into a hash set drops duplicate options and decouples the field from later
        // changes to the caller's list.
        this.excludedResources = new ObjectOpenHashSet<>(excludedResources);
        this.memoryCallback = memoryCallback;

        init();
    }

    private void init() {
        // The tracker is told whether a locale is set, which is the same condition that enables
        // the optional language sorting step later.
        this.progressTracker = new ProgressTracker(rdfSources, generationMethod, locale != null);

        this.timer = new ExplorationTimings();

        //Delete old indices if they exist
        if(Files.exists(indexDirectory)) {
            // An IOException during deletion is ignored and generation continues into whatever
            // remains of the directory.
            try {
                ResourceLoader.deleteDirectory(indexDirectory);
            } catch (IOException e) {}
        }

        try {
            // Files.createDirectories does not fail when the directory already exists, but any
            // other I/O failure aborts construction as an unchecked exception.
            Files.createDirectories(indexDirectory);
        } catch (IOException e) { throw new RuntimeException(e); }

        // The log file lives inside the freshly created directory, so this must come after
        // createDirectories.
        memoryWatchdog = new CsvMemoryLogger(5000, ExplorationStore.generationMemoryConsumptionFile(indexDirectory), "initialization");
    }

    /**
     * Any failure is written to the index error log and rethrown as StoreException. Because
     * generateStore wraps exceptions in a RuntimeException built from the cause, the message is
     * usually the cause's class name and message. The finally block closes the log and stops the
     * memory logger on success and failure alike.
     */
    public SemSpectExploration buildStore() {
        IndexErrorLog indexErrorLog = new IndexErrorLog(indexDirectory);
        try {
            return generateStore();
        } catch (Exception e) {
            indexErrorLog.logError(e);
            throw new StoreException(e.getMessage(), e);
        } finally {
            indexErrorLog.close();
            memoryWatchdog.terminate();
        }
    }

    /**
     * Logs the inputs numbered from 1, then builds the dictionary and triples before the indices,
     * because generateIndices reads the dataset field. Checked exceptions are wrapped so
     * buildStore can catch a single unchecked type.
     */
    private SemSpectExploration generateStore() {
        try {
            Logger.info("SemStore indices directory: " + indexDirectory.toAbsolutePath());
            Logger.info("RDF input sources: ");
            for(int i=0; i<rdfSources.size(); i++) {
                RdfInput file = rdfSources.get(i);
                Logger.info(String.format("[%s] - %s", i+1, file));
            }

            // TOTAL_TIME is started here but stopped only near the end of generateIndices.
            timer.start(ExplorationStage.TOTAL_TIME);

            timer.start(ExplorationStage.SEMSPECT_DICTIONARY_AND_TRIPLES);

            generateDictionaryAndTriples();

            timer.stop(ExplorationStage.SEMSPECT_DICTIONARY_AND_TRIPLES);

            return generateIndices();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps the memory logger's task label and the progress message in step, so memory samples
     * line up with the phase shown to the user.
     */
    private void startPhase(String label) {
        memoryWatchdog.changeTask(label);
        progressTracker.setMessage(label);
    }

    /**
     * Order matters throughout: each step consumes the results of earlier ones, as the inline
     * notes record, and the exploration opened at the end loads the files written here.
     */
    private SemSpectExploration generateIndices() {
        startPhase("Property Hierarchy");
        timer.start(ExplorationStage.PROPERTY_HIERARCHY);
        // Built first because the representative index, class hierarchy, CtC and PV steps all take
        // it.
        PropertyHierarchy propertyHierarchy = createPropertyHierarchy(dataset, indexDirectory, includeInferred);
        timer.stop(ExplorationStage.PROPERTY_HIERARCHY);
        progressTracker.advance(ExplorationComponent.PROPERTY_HIERARCHY);

        // One calculator serves both the representative index and the class hierarchy; it receives
        // its own copy of the excluded resources.
        ClosureCalculator closure = new ClosureCalculator(dataset, new UnifiedSet<>(excludedResources));

        startPhase("Representative Index");
        timer.start(ExplorationStage.RESOURCE_TO_RDF_CLASS_REPRESENTATIVE_INDEX);
        ResourceClassIndex resourceClassIndex = createRepresentativeIndex(closure, propertyHierarchy, indexDirectory);
        timer.stop(ExplorationStage.RESOURCE_TO_RDF_CLASS_REPRESENTATIVE_INDEX);
        progressTracker.advance(ExplorationComponent.CLASS_REPRESENTATIVE_INDEX);

        startPhase("RDF class hierarchy");
        timer.start(ExplorationStage.RDF_CLASS_HIERARCHY);
        ClassHierarchy classHierarchy = createClassHierarchy(closure, propertyHierarchy, indexDirectory);
        timer.stop(ExplorationStage.RDF_CLASS_HIERARCHY);
        progressTracker.advance(ExplorationComponent.RDF_CLASS_HIERARCHY);

        Path ctcFile = ExplorationStore.ctcIndicesFile(indexDirectory);
        Path ctcRepFile = ExplorationStore.ctcRepresentativeIndexFile(indexDirectory);
        // Timing, phase labels and one progress advance per sub-step run inside the callbacks
        // given to the CtC generator, around its two internal stages.
        createCtcIndices(dataset, ctcFile, ctcRepFile, classHierarchy, propertyHierarchy, resourceClassIndex);
        progressTracker.advance(ExplorationComponent.CTC_INDICES);
        progressTracker.advance(ExplorationComponent.CTC_REPRESENTATIVE_INDEX);

        startPhase("PV indices");
        timer.start(ExplorationStage.PV_INDICES);
        Path pvFile = ExplorationStore.pvIndicesFile(indexDirectory);
        PredicateValueIndices pvIndices = createPvIndices(dataset, pvFile, classHierarchy, propertyHierarchy, resourceClassIndex);
        timer.stop(ExplorationStage.PV_INDICES);
        progressTracker.advance(ExplorationComponent.PV_INDICES);

        // The CtC indices are not returned by the generator; they and the CtC representative index
        // are read back from the files just written.
        ClosureIndices closureIndices = ExplorationStore.loadCtcIndices(indexDirectory, dataset.getResourceIndex(), classHierarchy, propertyHierarchy, resourceClassIndex, ExplorationStore.loadCtcRepresentativeIndex(indexDirectory));

        startPhase("RDF Container Index");
        //Needs class hierarchy
        timer.start(ExplorationStage.RDF_CONTAINER_INDEX);
        ContainerIndex containerIndex = createContainerIndex(dataset, classHierarchy, indexDirectory);
        timer.stop(ExplorationStage.RDF_CONTAINER_INDEX);
        progressTracker.advance(ExplorationComponent.RDF_CONTAINER_INDEX);

        startPhase("Property Manager");
        //Needs: CtC index, PV index, RDF container index
        timer.start(ExplorationStage.PROPERTY_MANAGER);
        // The returned MatchMode is reused below as the property index for the sorted-resources
        // builder.
        MatchMode matchMode = createPropertyManager(indexDirectory, closureIndices, pvIndices, containerIndex, dataset.getConsideredTriples());
        timer.stop(ExplorationStage.PROPERTY_MANAGER);
        progressTracker.advance(ExplorationComponent.PROPERTY_MANAGER);

        LanguageSortingIndex languageSortingIndex = null;
        // Both conditions must hold; with no locale, or no string literals, languageSortingIndex
        // stays null.
        if(locale != null && dataset.getDictionary().getStringLiterals().size() > 0) {
            //Only create the sorting index if there are strings in the dictionary
            startPhase("Language Sorting Index");
            timer.start(ExplorationStage.LANGUAGE_SENSITIVE_SORTING_INDEX);
            languageSortingIndex = createLanguageSortingIndex(dataset.getDictionary(), indexDirectory, locale);
            timer.stop(ExplorationStage.LANGUAGE_SENSITIVE_SORTING_INDEX);
            progressTracker.advance(ExplorationComponent.LANGUAGE_SENSITIVE_SORTING_INDEX);
        }
        startPhase("'Sorted Resources' Index");
        timer.start(ExplorationStage.RESORTED_RESOURCES_INDEX);
        Logger.info("Loading components for generation of 'Sorted Resources' index...");
        // Receives a null language index when the previous step was skipped.
        writeSortedResourcesIndex(closureIndices, pvIndices, indexDirectory, matchMode, languageSortingIndex);
        timer.stop(ExplorationStage.RESORTED_RESOURCES_INDEX);
        progressTracker.advance(ExplorationComponent.SORTED_RESOURCES_INDEX);

        startPhase("RDFS Label Manager");
        timer.start(ExplorationStage.RDFS_LABEL_INDEX);
        // Written to disk only; the exploration opened below loads it from there.
        writeLabelIndex(dataset, indexDirectory);
        timer.stop(ExplorationStage.RDFS_LABEL_INDEX);
        progressTracker.advance(ExplorationComponent.RDF_CLASS_LABEL_MANAGER);

        Logger.info("Initializing SemSpect for generation of metagraph and statistics...");
        SemSpectExploration exploration;
        try {
            // The exploration is loaded from the index directory, so every file written above must
            // already exist; a load failure becomes an IllegalStateException.
            exploration = new SemSpectExploration(indexDirectory);
        } catch (ExplorationException e) {
            throw new IllegalStateException("Could not load SemSpect components for metagraph generation.", e);
        }

        Logger.info("Initializing SemSpect for generation of metagraph and statistics...");
        startPhase("Metagraph");
        timer.start(ExplorationStage.METAGRAPH);
        Path metagraphFile = ExplorationStore.metaGraphFile(indexDirectory);
        Logger.info("Generating metagraph...");
        // Works on the loaded exploration rather than on the in-memory indices built above.
        MetagraphGenerator mg = new MetagraphGenerator(exploration, metagraphFile);
        mg.generate();
        timer.stop(ExplorationStage.METAGRAPH);
        Logger.info("Metagraph successfully generated.");

        //Write statistics
        startPhase("Statistics");
        // The timings CSV is written inside this call, before TOTAL_TIME is stopped on the next
        // line.
        writeStatistics(exploration, exploration.getMemoryConsumptionStats(), dataset, indexDirectory, generationMethod, timer);
        timer.stop(ExplorationStage.TOTAL_TIME);

        // Uses the hierarchies loaded into the exploration, so the text files reflect what was
        // persisted.
        writeHierarchyTextFiles(exploration, indexDirectory);

        progressTracker.finish();
        startPhase("Done");

        return exploration;
    }

    /**
     * Both branches end with the SPO triples saved and the dataset field set. The shared tail then
     * applies the considered-triples setting, serializes the compact dataset into five files,
     * writes the namespace map, and writes error files only when there is something to report.
     */
    private void generateDictionaryAndTriples() {
        RdfTransformer rdfTransformer = new RdfTransformerBuilder(rdfSources)
                .setNumberOfThreads(numberOfThreads)
                .setCompactDictionary(compactDictionary)
                .setIncludeResourceSorting(includeResourceSorting)
                .build();

        // The same encoding settings reach the transformer in either branch.
        EncodingSettings encoding = new EncodingSettings();
        encoding.setIriEncoding(iriSectionType);
        encoding.setStringEncoding(stringLiteralSectionType);

        //Distinguish between two pass and one pass generation method
        if(generationMethod.equals(GenerationMethod.ONE_PASS)) {
            startPhase("Triples and dictionary");
            Logger.info("Generating SemSpect dictionary and triples component in a single iteration over the RDF dump file (one pass)...");
            // Runs only during the one-pass transform, which holds dictionary and triples in
            // memory together; on low memory it terminates the application with this advice and
            // receives the caller's memory callback.
            MemoryWatchdog watchdog = new MemoryWatchdog(100, LowMemoryAction.TERMINATE_APPLICATION, "Low on memory! Consider increasing the JVM heap size or using the 'two pass' generation method. Terminating the application...", true, 30000, memoryCallback);
            watchdog.start();
            try {
                DictionaryAndTriples dictAndTriples = rdfTransformer.transformOnePass(encoding, progressTracker, StoreDefaults.TRANSFORMER_DEFAULTS, excludedResources);
                ExplorationStore.saveSpoTriples(indexDirectory, dictAndTriples.getTriples());

                dataset = new Ontology(dictAndTriples.getDictionary(), dictAndTriples.getTriples(), excludedResources);
                progressTracker.advance(ExplorationComponent.DICTIONARY_AND_TRIPLES);
            } finally {
                // Stopped in finally so the watchdog does not outlive the transform when it
                // throws.
                watchdog.terminate();
            }
        } else {
            startPhase("Dictionary");
            Logger.info("Generating SemSpect dictionary and triples component in two iterations over the RDF dump file (two pass)...");
            // First iteration builds only the dictionary; the second pass below encodes triples
            // against it, so the dictionary must be complete first.
            CompactDictionary dictionary = rdfTransformer.createDictionary(encoding, StoreDefaults.TRANSFORMER_DEFAULTS, progressTracker, excludedResources);
            progressTracker.advance(ExplorationComponent.DICTIONARY);
            startPhase("Triples");
            TripleStore triples = rdfTransformer.createTriples(dictionary, StoreDefaults.TRANSFORMER_DEFAULTS, progressTracker, excludedResources);
            ExplorationStore.saveSpoTriples(indexDirectory, triples);
            progressTracker.advance(ExplorationComponent.TRIPLES);

            dataset = new Ontology(dictionary, triples, excludedResources);
        }
        // Set after construction and before serialization and every index step, which all see this
        // value.
        dataset.setConsideredTriples(consideredTriples);

        Logger.info("Serializing compact dataset...");
        dataset.serialize(ExplorationStore.spoQuadruplesFile(indexDirectory),
                ExplorationStore.posSelfIndexFile(indexDirectory),
                ExplorationStore.psoSelfIndexFile(indexDirectory),
                ExplorationStore.compactDictionaryFile(indexDirectory),
                ExplorationStore.indexedSchemaDataFile(indexDirectory));
        Logger.info("Serialization of compact dataset finished.");
        writeIriMap(rdfTransformer);

        // These files are created only when non-empty, so their absence means the transform
        // reported no erroneous triples or exceptions.
        if(!rdfTransformer.getErroneousTriples().isEmpty())
            TripleComponents.writeTriples(ExplorationStore.erroneousRdfDumpTriplesFile(indexDirectory), rdfTransformer.getErroneousTriples().iterator());
        if(!rdfTransformer.getExceptions().isEmpty())
            ExceptionLogWriter.write(ExplorationStore.rdfDumpExceptionsLogFile(indexDirectory), rdfTransformer.getExceptions().iterator());
    }

    /**
     * Builds a one-to-one map from namespace to prefix. Prefixes from the parsed input are added
     * before the common prefixes, and a namespace already present keeps its first prefix, so input
     * declarations win over the common set.
     */
    private void writeIriMap(RdfTransformer rdfTransformer) {
        HashBiMap<String, String> iriMap = new HashBiMap<>(rdfTransformer.getNamespacePrefixes().size());
        rdfTransformer.getNamespacePrefixes().forEach((namespace,prefix) -> addUniqueEntry(iriMap, prefix, namespace));
        RdfSupport.loadCommonPrefixes().forEach((prefix,namespace) -> addUniqueEntry(iriMap, prefix, namespace));
        BiMapWriter.write(ExplorationStore.iriToPrefixMapFile(indexDirectory), iriMap);
    }

    /**
     * Key is the namespace and value the prefix. A namespace already mapped is left untouched. A
     * prefix already taken by another namespace gets a numeric suffix starting at 2; for example,
     * if "ex" and "ex-2" are taken, the result is "ex-3". An empty prefix becomes "n2", "n3" and
     * so on instead. This keeps the bimap's values unique, so put never meets a value clash.
     */
    private void addUniqueEntry(HashBiMap<String, String> hashBiMap, String value, String key) {
        String original = value;
        int i = 2;
        if(hashBiMap.containsKey(key))
            return;
        while (hashBiMap.containsValue(value)) {
            if(original.isEmpty())
                value = "n" + i++;
            else
                value = original + "-" + i++;
        }
        hashBiMap.put(key, value);
    }

    /**
     * Built from the dataset and class hierarchy, saved, and returned because the property manager
     * needs it.
     */
    private ContainerIndex createContainerIndex(Ontology dataset, ClassHierarchy classHierarchy, Path indexDirectory) {
        ContainerIndexBuilder containerIndexBuilder = new ContainerIndexBuilder(dataset, classHierarchy);
        ContainerIndex containerIndex = containerIndexBuilder.build();
        containerIndex.save(ExplorationStore.rdfContainerIndexFile(indexDirectory));

        return containerIndex;
    }

    private void writeLabelIndex(Ontology dataset, Path indexDirectory) {
        RdfsLabelManager rdfsLabelManager = new RdfsLabelManager(dataset);
        rdfsLabelManager.save(ExplorationStore.rdfsLabelManagerFile(indexDirectory));
    }

    /**
     * Sorts the dictionary's string literals for the given locale; saved, and returned for the
     * sorted-resources step.
     */
    private LanguageSortingIndex createLanguageSortingIndex(CompactDictionary dictionary, Path indexDirectory, Locale locale) {
        LanguageIndexBuilder builder = new LanguageIndexBuilder(dictionary, locale);
        LanguageSortingIndex index = builder.build();
        index.save(ExplorationStore.stringLiteralLanguageSortingIndexFile(indexDirectory));
        return index;
    }

    /**
     * Built and saved only; nothing here keeps a reference to the index.
     */
    private void writeSortedResourcesIndex(ClosureIndices ctc, PredicateValueIndices pv, Path indexDirectory, MatchMode propertyIndex, LanguageSortingIndex laSortingIndex) {
        SortedResourcesIndexBuilder resourceIndexBuilder = new SortedResourcesIndexBuilder(ctc, pv, propertyIndex, laSortingIndex);
        resourceIndexBuilder.build().save(ExplorationStore.resourcesSortedByLiteralsIndexFile(indexDirectory));
    }

    /**
     * Combines the PV, CtC and container indices under the dataset's considered-triples setting
     * into the property manager, saves it and returns it. System.gc is only a request to the JVM
     * to collect the builder's garbage.
     */
    private MatchMode createPropertyManager(Path indexDirectory, ClosureIndices ctcIndices, PredicateValueIndices pvIndices, ContainerIndex containerIndex, ConsideredTriples consideredTriples) {
        Logger.info("Loading components for generation of property manager...");
        PropertyIndexer propertyIndexer = new PropertyIndexer(pvIndices, ctcIndices, containerIndex, consideredTriples);
        Logger.info("Generating property manager...");
        MatchMode matchMode = propertyIndexer.build();
        matchMode.save(ExplorationStore.propertyManagerFile(indexDirectory));
        System.gc();
        Logger.info("Property manager successfully generated.");
        return matchMode;
    }

    private void createCtcIndices(Ontology cat, Path ctcIndicesFile, Path ctcRepresentativeIndexFile, ClassHierarchy hierarchy, PropertyHierarchy propertyHierarchy, ResourceClassIndex resourceClassIndex) {
        // The generator writes both the CtC indices file and the CtC representative index file;
        // the four callbacks bracket its two stages with phase labels, timing and progress.
        CtcIndicesGenerator generator = new CtcIndicesGenerator(cat, ctcIndicesFile, ctcRepresentativeIndexFile, hierarchy, propertyHierarchy, resourceClassIndex,
                //Before ctc indices generation
                () -> {
                    startPhase("CtC indices");
                    timer.start(ExplorationStage.CTC_INDICES);
                    progressTracker.advance(ExplorationComponent.CTC_INDICES);
                },
                //After ctc indices generation
                () -> {
                    timer.stop(ExplorationStage.CTC_INDICES);
                },
                //Before ctc representative index generation
                () -> {
                    startPhase("CtCRepresentativeIndex");
                    timer.start(ExplorationStage.CTC_REPRESENTATIVE_INDEX);
                    progressTracker.advance(ExplorationComponent.CTC_REPRESENTATIVE_INDEX);
                },
                //After ctc representative index generation
                () -> {
                    timer.stop(ExplorationStage.CTC_REPRESENTATIVE_INDEX);
                });

        generator.generate();
        System.gc();
    }

    /**
     * The generator writes to pvFile, and the indices returned are loaded back from the index
     * directory rather than taken from the generator.
     */
    private PredicateValueIndices createPvIndices(Ontology dataset, Path pvFile, ClassHierarchy hierarchy, PropertyHierarchy propertyHierarchy, ResourceClassIndex resourceClassIndex) {
        PvIndexGenerator generator = new PvIndexGenerator(dataset, pvFile, hierarchy, propertyHierarchy, resourceClassIndex);
        generator.generate();
        System.gc();
        return ExplorationStore.loadPvIndices(indexDirectory, dataset.getDictionary(), hierarchy, propertyHierarchy, resourceClassIndex);
    }

    private ResourceClassIndex createRepresentativeIndex(ClosureCalculator closure, PropertyHierarchy propertyHierarchy, Path indexDirectory) {
        // Uses the same NoClass IRI as createClassHierarchy, so both structures agree on it; the
        // result is written with a Kryo instance from KryoConfig.
        ResourceClassIndex representativeIndex = closure.computeRepresentativeIndex(propertyHierarchy, "http://www.explorer.example/NoClass");

        Path representativeIndexFile = ExplorationStore.representativeIndexFile(indexDirectory);
        DictionaryFileIo.write(KryoConfig.createKryo(), representativeIndexFile, representativeIndex);
        System.gc();
        return representativeIndex;
    }

    private ClassHierarchy createClassHierarchy(ClosureCalculator closure, PropertyHierarchy propertyHierarchy, Path indexDirectory) {
        // The strategy is fixed here and cannot be configured through the builder.
        RcaStrategy rcaStrategy = RcaStrategy.ROARING_BITMAPS;
        ClassHierarchy classHierarchy = closure.computeClassHierarchy(rcaStrategy, propertyHierarchy, "http://www.explorer.example/NoClass");
        classHierarchy.save(ExplorationStore.rdfClassHierarchyWithInstancesFile(indexDirectory));
        return classHierarchy;
    }

    /**
     * Gives every property a common root. The topProperty and rdfs:subPropertyOf ids are looked up
     * in the dictionary, and one synthetic triple "p subPropertyOf topProperty" is made for each
     * distinct predicate. For example, predicates {knows, name} yield two extra triples. These are
     * passed to the builder along with the ontology and the inferred flag.
     */
    private PropertyHierarchy createPropertyHierarchy(Ontology ontology, Path indexDirectory, boolean hasInferred) {
        long topPropertyIndex = ontology.getDictionary().lookupId((CharSequence) "http://www.explorer.example/topProperty", TripleComponent.SUBJECT);
        long rdfsSubPropertyOfIndex = ontology.getDictionary().lookupId((CharSequence) "http://www.w3.org/2000/01/rdf-schema#subPropertyOf", TripleComponent.PREDICATE);

        List<Triple2> additionalTriples = new ArrayList<>();
        // Copying into a HashSet yields each predicate id once, so no synthetic triple is
        // duplicated.
        Set<Long> additionalSubProperties = new HashSet<>(ontology.getTripleIndex().predicates());
        additionalSubProperties.forEach(p -> additionalTriples.add(new Triple2(p, rdfsSubPropertyOfIndex, topPropertyIndex)));

        PropertyHierarchy propertyHierarchy = new PropertyHierarchyBuilder(ontology, additionalTriples, hasInferred).build();
        propertyHierarchy.save(ExplorationStore.propertyHierarchyFile(indexDirectory));
        return propertyHierarchy;
    }

    /**
     * Statistics are attached to the exploration and written both in their own format and as YAML.
     * Memory and timing CSVs are tagged with an experiment name taken from the index directory's
     * base name, so "/data/mystore" yields "mystore".
     */
    private void writeStatistics(SemSpectExploration exploration, MemoryConsumptionStats memoryStats, Ontology ontology, Path indexDirectory, GenerationMethod generationMethod, ExplorationTimings timer) {
        timer.start(ExplorationStage.SEMSPECT_EXPLORATION_STATISTICS);
        Logger.info("Generating statistics for exploration files...");
        SemSpectExplorationStats stats = new SemSpectExplorationStats(exploration, ontology, indexDirectory, generationMethod, memoryStats);

        exploration.setStatistics(stats);
        stats.write(ExplorationStore.semSpectExplorationStatsFile(indexDirectory));
        stats.writeAsYAML(ExplorationStore.semSpectExplorationStatsYamlFile(indexDirectory));

        String experimentName = FileNameUtils.getBaseName(indexDirectory);
        memoryStats.writeSizeStatsToCSVFile(experimentName, ExplorationStore.mainMemoryConsumptionFile(indexDirectory));
        timer.writeCsv(experimentName, ExplorationStore.generationTimeFile(indexDirectory));
        Logger.info("Statistics successfully generated.");
        timer.stop(ExplorationStage.SEMSPECT_EXPLORATION_STATISTICS);
    }

    /**
     * Writes plain-text dumps of the loaded class and property hierarchies; any I/O failure
     * becomes an IllegalStateException.
     */
    private void writeHierarchyTextFiles(SemSpectExploration exploration, Path indexDirectory) {
        Logger.debug("Generating RDF class hierarchy and property hierarchy '.txt' file...");
        try (BufferedWriter rdfClassHierarchyTextWriter = Files.newBufferedWriter(ExplorationStore.rdfClassHierarchyTextFile(indexDirectory));
             BufferedWriter propertyHierarchyTextWriter = Files.newBufferedWriter(ExplorationStore.propertyHierarchyTextFile(indexDirectory))) {

            CompactDictionary dictionary = exploration.getDictionary();
            rdfClassHierarchyTextWriter.write(ClassHierarchy.toText(exploration.getClassHierarchy(), dictionary));
            rdfClassHierarchyTextWriter.flush(); rdfClassHierarchyTextWriter.close();
            propertyHierarchyTextWriter.write(exploration.getPropertyHierarchy().toText(dictionary));
            propertyHierarchyTextWriter.flush(); propertyHierarchyTextWriter.close();

            Logger.debug("RDF class hierarchy and property hierarchy '.txt' file successfully generated.");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Opens an existing store without generating anything; loadEagerly is passed straight to the
     * exploration.
     */
    public static SemSpectExploration openStore(Path indexDirectory, int numberOfThreads, boolean loadEagerly) {
        return new SemSpectExploration(indexDirectory, numberOfThreads, loadEagerly);
    }

    /**
     * Same as openStore with loadEagerly fixed to false.
     */
    public static SemSpectExploration openStoreWithThreads(Path indexDirectory, int numberOfThreads) {
        return new SemSpectExploration(indexDirectory, numberOfThreads, false);
    }

    public static SemSpectExploration openDefaultStore(Path indexDirectory) {
        return new SemSpectExploration(indexDirectory);
    }

    /**
     * All other settings take the builder defaults, including one thread per available processor.
     */
    public static SemSpectExploration createStore(List<RdfInput> rdfSources, Path indexDirectory, GenerationMethod generationMethod, ConsideredTriples consideredTriples) {
        return new StoreGeneratorBuilder(rdfSources, indexDirectory)
                .setGenerationMethod(generationMethod)
                .setConsideredTriples(consideredTriples)
                .build()
                .buildStore();
    }

    /**
     * Sets the thread count explicitly to the processor count, the same value the builder uses by
     * default.
     */
    public static SemSpectExploration createStoreWithLocale(List<RdfInput> rdfSources, Path indexDirectory, @Nullable Locale locale, GenerationMethod generationMethod, ConsideredTriples consideredTriples) {
        return new StoreGeneratorBuilder(rdfSources, indexDirectory)
                .setLocale(locale)
                .setGenerationMethod(generationMethod)
                .setConsideredTriples(consideredTriples)
                .setNumberOfThreads(Runtime.getRuntime().availableProcessors())
                .build()
                .buildStore();
    }

    public static SemSpectExploration createStoreWithThreads(List<RdfInput> rdfSources, Path indexDirectory,
                                                             @Nullable Locale locale, GenerationMethod generationMethod, ConsideredTriples consideredTriples, int numberOfThreads) {
        return new StoreGeneratorBuilder(rdfSources, indexDirectory)
                .setLocale(locale)
                .setGenerationMethod(generationMethod)
                .setConsideredTriples(consideredTriples)
                .setNumberOfThreads(numberOfThreads)
                .build()
                .buildStore();
    }
}
