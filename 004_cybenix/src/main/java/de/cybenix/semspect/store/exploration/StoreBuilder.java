package de.cybenix.semspect.store.exploration;

import com.google.common.base.Stopwatch;

import de.cybenix.build.BuildConfig;
import de.cybenix.build.BuildResult;
import de.cybenix.build.BuilderOptions;
import de.cybenix.build.DictionaryBuilder;
import de.cybenix.build.PreprocessingStep;
import de.cybenix.build.TripleStore;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.dictionary.build.SortingIndexBuilder;
import de.cybenix.a.c.dictionary.EncodingMode;
import de.cybenix.shortening.ShorteningConfig;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.hierarchy.HierarchyType;
import de.cybenix.input.source.RDFInput;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.classhierarchy.HierarchyBuilder;
import de.cybenix.classhierarchy.PropertyHierarchyBuilder;
import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.util.ExceptionWriter;
import de.cybenix.util.ResourceUtils;
import de.cybenix.util.TripleUtils;
import de.cybenix.util.YamlFiles;
import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.a.k.log.Logger2;
import de.cybenix.memory.LowMemoryException;
import de.cybenix.memory.MemoryAction;
import de.cybenix.memory.MemoryUsageRecorder;
import de.cybenix.memory.MemoryWatchdog;
import de.cybenix.rdf.PassMode;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.rdf2.RdfSupport;
import de.cybenix.semspect.store.assertions.AssertionThresholds;
import de.cybenix.semspect.store.assertions.ErrorCandidateGenerator;
import de.cybenix.semspect.store.assertions.ValidationTurtleExporter;
import de.cybenix.semspect.store.exploration.sortedindex.SortedResourceIndexBuilder;
import de.cybenix.semspect.store.exploration.statistics.MemoryConsumptionStats;
import de.cybenix.semspect.store.exploration.statistics.SemSpectExplorationStats;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.container.ContainerIndexBuilder;
import de.cybenix.semspect.store.indices.generation.CtcIndicesGenerator;
import de.cybenix.semspect.store.indices.generation.PvIndexGenerator;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.PropertyIndexBuilder;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.persistence.DefaultPreprocessingSteps;
import de.cybenix.semspect.store.persistence.KryoConfig;
import de.cybenix.semspect.store.persistence.StorePaths;
import de.cybenix.semspect.store.report.errors.CheckedStoreException;
import de.cybenix.semspect.store.report.errors.ConfigurationException;

import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.apache.commons.io.file.PathUtils;
import org.eclipse.collections.impl.bimap.mutable.HashBiMap;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.jetbrains.annotations.NotNull;

/**
 * This class implements the pipeline that takes one or more RDF sources
 * as input and generates a set of intertwined SemSpect components, such as
 * property hierarchy, class hierarchy, indices, and finally a SemSpect
 * metagraph and exploration statistics.
 * <p>
 * SemSpect main components after the generation run:
 * <p>
 * 1) Compact dictionary and triples
 * 2) Property Hierarchy
 * 3) Representative index and RDF class hierarchy
 * 4) CtC indices and CtC representative index
 * 5) PV indices
 * 6) RDF Collection Index
 * 7) Property manager
 * 8) Language sorting index (if a non-null locale is provided and string literals exist)
 * 9) 'Sorted Resources' index
 * 10) RDFS label manager
 * 11) Metagraph and statistics
 */
public class StoreBuilder {

    private final boolean validateParsedResources;
    @Nullable
    private final Locale locale;
    private final PassMode passMode;
    private final TripleFilter consideredTriples;
    private final int numberOfThreads;
    private final List<RDFInput> rdfSources;
    @Nullable
    private final AssertionThresholds errorCandidates;
    private LoadProgressReporter progressTracker;
    private GenerationTimer phaseTimer;
    private final Path indexDirectory;
    private TripleStore dataset;
    private MemoryUsageRecorder memoryMonitor;
    private final boolean disableSubClassOfEntailment;
    private final boolean disableSubPropertyOfEntailment;
    private final boolean disableDomainRangeEntailment;
    private final boolean disableSymmetricPropertyAndInverseOfEntailment;
    private final boolean failOnError;
    private final boolean deleteHelpers;
    private final int iriShorteningThresholdLength;
    private final String applicationName;
    private final ProgressMode verbosity;
    private final Set<PreprocessingStep> preprocessingSteps;
    private final EncodingMode stringLiteralDictionarySectionType;
    private final EncodingMode iriDictionarySectionType;
    private final Runnable memoryExhaustedHandler;
    private final String version;
    private final boolean indexReificationTriples;

    /**
     * Use the {@link ExplorationBuilder} builder to create a run of the SemSpect 'process line'.
     */
    public StoreBuilder(final @Nullable Logger2 logger,
                        final List<RDFInput> rdfSources,
                        final Path indexDirectory,
                        final PassMode passMode,
                        final int numberOfThreads,
                        final boolean validateParsedResources,
                        final TripleFilter consideredTriples,
                        final @Nullable Locale locale,
                        final boolean disableSubClassOfEntailment,
                        final boolean disableSubPropertyOfEntailment,
                        final boolean disableDomainRangeEntailment,
                        final boolean disableSymmetricPropertyAndInverseOfEntailment,
                        final EncodingMode stringLiteralDictionarySectionType,
                        final EncodingMode iriDictionarySectionType,
                        final boolean failOnError,
                        final int iriShorteningThresholdLength,
                        final String applicationName,
                        final ProgressMode verbosity,
                        final @Nullable AssertionThresholds errorCandidates,
                        final boolean deleteHelpers, final List<PreprocessingStep> preprocessingSteps, Runnable memoryExhaustedHandler,
                        final String version,
                        final boolean indexReificationTriples) {

        this.validateParsedResources = validateParsedResources;
        this.locale = locale;
        this.passMode = passMode;
        this.consideredTriples = consideredTriples;
        this.numberOfThreads = numberOfThreads;
        this.rdfSources = rdfSources;
        this.indexDirectory = indexDirectory;
        this.disableSubClassOfEntailment = disableSubClassOfEntailment;
        this.disableSubPropertyOfEntailment = disableSubPropertyOfEntailment;
        this.disableDomainRangeEntailment = disableDomainRangeEntailment;
        this.disableSymmetricPropertyAndInverseOfEntailment = disableSymmetricPropertyAndInverseOfEntailment;
        this.stringLiteralDictionarySectionType = stringLiteralDictionarySectionType;
        this.iriDictionarySectionType = iriDictionarySectionType;
        this.failOnError = failOnError;
        this.iriShorteningThresholdLength = iriShorteningThresholdLength;
        this.applicationName = applicationName;
        this.verbosity = verbosity;
        this.deleteHelpers = deleteHelpers;
        this.preprocessingSteps = new ObjectOpenHashSet<>(preprocessingSteps);
        this.errorCandidates = errorCandidates;
        this.memoryExhaustedHandler = memoryExhaustedHandler;
        this.indexReificationTriples = indexReificationTriples;
        this.version = version;
        // The constructor has side effects: init() deletes any existing index directory and its
        // contents, recreates it and starts the memory recorder, so merely building this object
        // wipes earlier output.
        init();
    }

    private void init() {
        phaseTimer = new GenerationTimer();

        // an existing exploration directory is deleted before it is created again
        if (Files.exists(indexDirectory)) {
            try {
                ResourceUtils.deleteRecursively(indexDirectory);
            } catch (IOException e) {
                LogContext.current().warnThrowable("Exploration directory could not be deleted: %s".formatted(indexDirectory), e);
            }
        }

        try {
            Files.createDirectories(indexDirectory);
        } catch (IOException e) {
            // Failing to create the directory is fatal, because every later phase writes into it.
            throw new RuntimeException(e);
        }
        // The recorder writes to the generation memory consumption file. Its phase label starts as
        // "initialization" and is updated by reportPhase.
        memoryMonitor = new MemoryUsageRecorder(5000L,
                StorePaths.generationMemoryConsumptionFile(indexDirectory),
                "initialization");
    }

    /**
     * Executes the pipeline logic. The pipeline logic performs all steps required to transform one or more RDF data into
     * SemSpect components that can be used for exploration. The SemSpect metagraph and exploration statistics are
     * generated as final steps.
     *
     * <i>Outputs</i> from this pipeline run:
     * (1) Compact dictionary
     * (2) Triples
     * (3) Property hierarchy
     * (4) Representative index and RDF class hierarchy
     * (5) <code>(c,p)-to-i</code> (= CtC) indices
     * (6) <code>(p,v)-to-i</code> (= PV) indices
     * (7) RDF collection index and property manager
     * (8) Language-sensitive string literal sorting index (if a locale is given)
     * (9) 'Sorted Resources' index
     * (10) RDFS label manager
     * (11) Metagraph and statistics
     *
     * @return a new <code>SemStore</code> instance that contains all relevant components for exploration or metagraph generation.
     */

    public ExplorationStore run() {
        // prepareMonitor must run first: it assigns progressTracker, which reportPhase
        // dereferences in every phase.
        final GenerationSession session = prepareMonitor();
        try {
            return runExploration();
        } catch (Exception ex) {
            // runExploration already wraps every exception in a RuntimeException, so the message
            // passed on here is that wrapper's message.
            session.reportError(ex);
            throw new ConfigurationException(ex.getMessage(), ex);
        } finally {
            // The session and the memory recorder are shut down on both success and failure.
            session.close();
            memoryMonitor.terminate();
        }
    }

    @NotNull
    private GenerationSession prepareMonitor() {
        final boolean withConsoleOutput;
        final boolean withProgressBar;

        // Create generation monitor
        switch (verbosity) {
            case VERBOSE -> {
                withConsoleOutput = true;
                withProgressBar = true;
            }
            case PROGRESS_BAR_ONLY -> {
                withConsoleOutput = false;
                withProgressBar = true;
            }
            case DISABLED -> {
                withConsoleOutput = false;
                withProgressBar = false;
            }
            // Any verbosity value not listed above is rejected.
            default -> throw new IllegalArgumentException(verbosity.toString());
        }
        final GenerationSession session = createProgressMonitor(withConsoleOutput, withProgressBar);
        this.progressTracker = session.getResult();
        return session;
    }

    @NotNull
    private GenerationSession createProgressMonitor(final boolean consoleOutput, final boolean progressBar) {
        Function<PrintStream, LoadProgressReporter> reporterFactory =
                ps -> new LoadProgressReporter(ps, rdfSources, passMode, locale != null);
        return new GenerationSession(indexDirectory, reporterFactory, consoleOutput, progressBar);
    }

    /**
     * Convenience method for building an {@link ExplorationStore} with the given pass mode and triple filter.
     *
     * @param rdfSources a list of {@link RDFInput}, the input sources to generate the {@link ExplorationStore} from.
     * @param outputDir  a {@link Path}, the output path for the generated {@link ExplorationStore} indices.
     * @param passType   a {@link PassMode}, the pass mode for generating an {@link ExplorationStore}.
     * @param filter     a {@link TripleFilter}, specifies the
     *                   {@link IdTriple} components to consider for all the SemSpect indices.
     * @return a {@link ExplorationStore}, if successful according to the given arguments. Otherwise, an exception or an
     * error is returned. See {@link ExplorationBuilder#build()} for details.
     */
    public static ExplorationStore buildStore(final List<RDFInput> rdfSources,
                                              final Path outputDir,
                                              final PassMode passType,
                                              final TripleFilter filter) {
        return new ExplorationBuilder(rdfSources, outputDir)
                .setPassMode(passType)
                .setConsideredTriples(filter)
                .setDeleteHelpers(false)
                .build()
                .run();
    }

    /**
     * @param phaseName A {@link String}, the name of the current pipeline phase.
     */
    private void reportPhase(String phaseName) {
        // Both the memory recorder and the progress tracker are labelled, so memory figures are
        // attributed to the phase being reported.
        memoryMonitor.setCurrentTask(phaseName);
        progressTracker.setTask(phaseName);
    }

    /**
     * Assumes that a dictionary and a triple set have been generated and
     * builds the remaining SemSpect components on top of them.
     *
     * @return a {@link ExplorationStore} that contains all generated RDF artifacts.
     */
    private ExplorationStore generateIndices() {
        // The property hierarchy comes first, because the representative index, the class
        // hierarchy, and the CtC and PV indices all take it as input.
        reportPhase("Property Hierarchy");
        phaseTimer.start(TimedPhase.PROPERTY_HIERARCHY);
        ClassHierarchy propertyHierarchy = createPropertyHierarchy(dataset, indexDirectory, disableSubPropertyOfEntailment,
                disableDomainRangeEntailment, disableSymmetricPropertyAndInverseOfEntailment);
        phaseTimer.stop(TimedPhase.PROPERTY_HIERARCHY);
        progressTracker.onComponent(ExplorationComponent.PROPERTY_HIERARCHY);

        // Subclass relations to this root id are never skipped below.
        long defaultSubsumerId = dataset.getSchemaIndex().getRootId();

        // The same builder is used for both the representative index and the class hierarchy. The
        // predicate is true only when disableSubClassOfEntailment is set and the supertype is not the schema root,
        // so subclass relations to the root are never skipped.
        HierarchyBuilder hierarchyBuilder = new HierarchyBuilder(dataset, new UnifiedSet<>(preprocessingSteps),
                ((instanceId, supertypeId) -> disableSubClassOfEntailment && supertypeId != defaultSubsumerId));
        reportPhase("Representative Index");
        phaseTimer.start(TimedPhase.RESOURCE_TO_RDF_CLASS_REPRESENTATIVE_INDEX);
        RepresentativeIndex repIndex = generateRepresentatives(hierarchyBuilder, propertyHierarchy, indexDirectory);
        phaseTimer.stop(TimedPhase.RESOURCE_TO_RDF_CLASS_REPRESENTATIVE_INDEX);
        progressTracker.onComponent(ExplorationComponent.CLASS_REPRESENTATIVE_INDEX);

        // index as RDF class hierarchy
        reportPhase("RDF class hierarchy");
        phaseTimer.start(TimedPhase.RDF_CLASS_HIERARCHY);
        AbstractHierarchy classHierarchyWithInstances = generateRdfClassHierarchy(hierarchyBuilder, propertyHierarchy, indexDirectory);
        phaseTimer.stop(TimedPhase.RDF_CLASS_HIERARCHY);
        progressTracker.onComponent(ExplorationComponent.RDF_CLASS_HIERARCHY);

        // CtC Index
        Path ctcIndices = StorePaths.ctcIndicesFile(indexDirectory);
        Path ctcLookup = StorePaths.ctcRepresentativeIndexFile(indexDirectory);
        generateCtcIndices(dataset, ctcIndices, ctcLookup, classHierarchyWithInstances,
                propertyHierarchy, repIndex);

        // PV-index
        reportPhase("PV indices");
        phaseTimer.start(TimedPhase.PV_INDICES);
        Path pvIndicesFile = StorePaths.pvIndicesFile(indexDirectory);
        PvIndices pvIndices = generatePvIndices(dataset, pvIndicesFile, classHierarchyWithInstances,
                propertyHierarchy, repIndex);
        phaseTimer.stop(TimedPhase.PV_INDICES);
        progressTracker.onComponent(ExplorationComponent.PV_INDICES);

        // load the CtC indices for use in further SemSpect components
        CtcIndices ctcIndicesObject = StorePaths.loadCtcIndices(indexDirectory,
                dataset.getDictionary2(), classHierarchyWithInstances,
                propertyHierarchy, repIndex, StorePaths
                        .loadCtcRepresentativeIndex(indexDirectory));

        // RDF Container index
        reportPhase("RDF Container Index");
        phaseTimer.start(TimedPhase.RDF_COLLECTION_INDEX);
        ContainerIndex rdfCollectionIndex = createCollectionIndex(dataset, classHierarchyWithInstances, indexDirectory);
        phaseTimer.stop(TimedPhase.RDF_COLLECTION_INDEX);
        progressTracker.onComponent(ExplorationComponent.RDF_COLLECTION_INDEX);

        // Property manager
        reportPhase("Property Manager");
        phaseTimer.start(TimedPhase.PROPERTY_MANAGER);
        PropertyIndex propertyManager = generatePropertyManager(indexDirectory, ctcIndicesObject, pvIndices,
                rdfCollectionIndex, dataset.getConsideredTriples());
        phaseTimer.stop(TimedPhase.PROPERTY_MANAGER);
        progressTracker.onComponent(ExplorationComponent.PROPERTY_MANAGER);

        // The sorting index is built only if a locale was given and the dictionary holds at least
        // one string literal; otherwise sortingIndex stays null and is passed on as null.
        final boolean with_locale = locale != null && dataset.getDictionary2().getStringLiterals().size() > 0;
        SortingIndex sortingIndex = null;
        if (with_locale) {
            reportPhase("Language Sorting Index");
            phaseTimer.start(TimedPhase.LANGUAGE_SENSITIVE_SORTING_INDEX);
            sortingIndex = createLanguageSortingIndex(dataset.getDictionary2(), indexDirectory, locale);
            phaseTimer.stop(TimedPhase.LANGUAGE_SENSITIVE_SORTING_INDEX);
            progressTracker.onComponent(ExplorationComponent.LANGUAGE_SENSITIVE_SORTING_INDEX);
        }

        // Sorted resources index
        reportPhase("'Sorted Resources' Index");
        phaseTimer.start(TimedPhase.RESORTED_RESOURCES_INDEX);
        LogContext.current().infoObject("Loading components for generation of 'Sorted Resources' index...");
        writeSortedResources(ctcIndicesObject, pvIndices, indexDirectory, propertyManager, sortingIndex);
        phaseTimer.stop(TimedPhase.RESORTED_RESOURCES_INDEX);
        progressTracker.onComponent(ExplorationComponent.SORTED_RESOURCES_INDEX);

        // label manager
        reportPhase("RDFS Label Manager");
        phaseTimer.start(TimedPhase.RDFS_LABEL_INDEX);
        writeLabels(dataset, indexDirectory);
        phaseTimer.stop(TimedPhase.RDFS_LABEL_INDEX);
        progressTracker.onComponent(ExplorationComponent.RDF_CLASS_LABEL_MANAGER);

        // load SemSpect for generation of metagraph and statistics
        LogContext.current().infoObject("Initializing SemSpect for generation of metagraph and statistics...");
        Stopwatch stopwatch = Stopwatch.createStarted();
        ExplorationStore store = null;
        try {
            // The store is loaded from the files saved by the earlier phases, so every component
            // must already be written to indexDirectory. A load failure is fatal. The time
            // measured here is passed to the statistics as iniTime.
            store = new ExplorationStore(indexDirectory);
        } catch (Exception e) {
            throw new IllegalStateException("Could not load SemSpect components for metagraph generation.", e);
        }
        stopwatch.stop();
        long iniTime = stopwatch.elapsed(TimeUnit.MILLISECONDS);

        LogContext.current().infoObject(
                "Initializing SemSpect for generation of metagraph and statistics...");
        reportPhase("Metagraph");
        phaseTimer.start(TimedPhase.METAGRAPH);
        Path metagraphFile = StorePaths.metaGraphFile(indexDirectory);
        LogContext.current().infoObject("Generating metagraph...");
        NTriplesExporter exporter = new NTriplesExporter(store, metagraphFile);
        exporter.export();
        phaseTimer.stop(TimedPhase.METAGRAPH);
        LogContext.current().infoObject("Metagraph successfully generated.");

        reportPhase("Statistics");
        // write statistics
        writeStatistics(store, store.getMemoryConsumptionStats(), dataset, indexDirectory,
                passMode, phaseTimer, version, iniTime);
        progressTracker.onComponent(ExplorationComponent.STATISTICS);
        // TOTAL_TIME stops here, so the hierarchy text files and the error candidates are not
        // counted in it.
        phaseTimer.stop(TimedPhase.TOTAL_TIME);

        // write RDF class hierarchy and property hierarchy to txt file
        writeHierarchyText(store, indexDirectory);

        progressTracker.finish();
        // Error candidates are produced only when thresholds were given, and only after the
        // progress tracker has finished.
        if (errorCandidates != null) {
            generateErrorCandidates(store);
        }

        dataset.close(); // close the dataset before returning the store
        return store;
    }

    private void generateErrorCandidates(final ExplorationStore store) {
        // The timestamp suffix makes the temporary user name differ from one run to the next.
        final String tmpUser = "error-candidate-generation-" + System.currentTimeMillis();
        ExplorationManager context = store.createUser(tmpUser);

        ValidationTurtleExporter export = new ValidationTurtleExporter(context, this.errorCandidates, StorePaths.errorCandidatesFile(store.getDirectory()));

        final ErrorCandidateGenerator errorCandidateGenerator = new ErrorCandidateGenerator(context, export);
        errorCandidateGenerator.generateCandidates();

        // The temporary user exists only for the duration of candidate generation.
        store.removeUser(tmpUser);
    }

    /**
     * Sub-method that generates the compact dictionary, SPO triples, and vocabulary map (IRI to prefix).
     */
    private void generateDictionaryAndTriples() {
        // Start building dictionary
        final DictionaryBuilder builder = new BuilderOptions(rdfSources)
                .withThreadCount(numberOfThreads)
                .withStrictMode(validateParsedResources)
                .withFailOnError(failOnError)
                .build();

        // The application name is lower-cased and gets a colon appended; for example, "Ex" becomes "ex:".
        final ShorteningConfig shorteningConfig = new ShorteningConfig(iriShorteningThresholdLength,
                StorePaths.longResourceStoreFile(indexDirectory),
                applicationName.toLowerCase() + ":");

        final BuildConfig conf = new BuildConfig(shorteningConfig);
        // The subject codec takes the IRI section type and the object codec takes the string
        // literal section type.
        conf.setSubjectCodec(iriDictionarySectionType);
        conf.setObjectCodec(stringLiteralDictionarySectionType);
        // The builder gets a copy of the default steps, so anything it does to this list leaves
        // the shared default list unchanged.
        final ArrayList<StringTriple> defaultStatements = new ArrayList<>(DefaultPreprocessingSteps.defaultSteps);

        MemoryWatchdog memoryWatchdog = new MemoryWatchdog(MemoryAction.TERMINATE_APPLICATION, "Low on memory!" +
                " Consider increasing the JVM heap size or using the 'two pass' generation method. Terminating the application...",
                300,
                memoryExhaustedHandler);
        memoryWatchdog.start();
        try {
            // One pass builds the dictionary and triples together. Every other mode builds the
            // dictionary first and then the triples in a second pass over the input.
            if (passMode.equals(PassMode.ONE_PASS)) {
                reportPhase("Triples and dictionary");
                LogContext.current().infoObject("Generating SemSpect dictionary and triples component in a single iteration over the RDF dump file (one pass)...");
                BuildResult result = builder.buildDictionaryAndTriplesWithProgress(conf, progressTracker,
                        defaultStatements,
                        preprocessingSteps, memoryExhaustedHandler);
                StorePaths.writeSpoTriples(indexDirectory, result.getTriples());
                // The SPO triples are already on disk before the dataset wraps them.
                dataset = new TripleStore(result.getDictionary(), result.getTriples(), preprocessingSteps, indexReificationTriples);
                progressTracker.onComponent(ExplorationComponent.DICTIONARY_AND_TRIPLES);
            } else {
                // Generate dictionary
                reportPhase("Dictionary");
                LogContext.current().infoObject("Generating SemSpect dictionary and triples component in two iterations over the RDF dump file (two pass)...");
                CompactDictionary dictionary = builder.buildDictionaryWithProgress(conf, defaultStatements, progressTracker, preprocessingSteps, memoryExhaustedHandler);
                progressTracker.onComponent(ExplorationComponent.DICTIONARY);

                // Generate triples
                reportPhase("Triples");
                BitmapTriples triples = builder.buildTriples(dictionary, defaultStatements, progressTracker, preprocessingSteps);

                StorePaths.writeSpoTriples(indexDirectory, triples);
                progressTracker.onComponent(ExplorationComponent.TRIPLES);
                dataset = new TripleStore(dictionary, triples, preprocessingSteps, indexReificationTriples);
            }
        } catch (LowMemoryException x) {
            // A LowMemoryException does not propagate from here; the handler runs in its place and
            // the method continues, so the steps below rely on dataset having been assigned.
            memoryExhaustedHandler.run();
        } finally {
            // The watchdog covers only the dictionary and triples build, and is stopped however
            // that build ends.
            memoryWatchdog.terminate();
        }
        // The filter is set before the dataset is saved and before any index is generated; the
        // property manager reads it back through getConsideredTriples.
        dataset.setConsideredTriples(consideredTriples);

        // serialize Dataset
        LogContext.current().infoObject("Serializing compact dataset...");
        dataset.save(
                StorePaths.spoQuadruplesFile(indexDirectory),
                StorePaths.posSelfIndexFile(indexDirectory),
                StorePaths.psoSelfIndexFile(indexDirectory),
                StorePaths.compactDictionaryFile(indexDirectory),
                StorePaths.indexedSchemaDataFile(indexDirectory));
        LogContext.current().infoObject("Serialization of compact dataset finished.");

        // Generate vocabulary map (IRI to Prefix) from dictionary builder and common RDF/OWL prefixes
        writeVocabularyMap(builder);

        // Write erroneous RDF triples
        if (!builder.getRejectedStatements().isEmpty()) {
            TripleUtils.writeNTriples(StorePaths.erroneousRdfDumpTriplesFile(indexDirectory),
                    builder.getRejectedStatements().iterator());
        }

        // Write exception stack traces
        if (!builder.getErrors().isEmpty()) {
            ExceptionWriter.writeStackTraces(StorePaths.rdfDumpExceptionLogFile(indexDirectory), builder.getErrors().iterator());
        }
    }

    private void writeVocabularyMap(final DictionaryBuilder builder) {
        // Generate vocabulary map (IRI to Prefix) from dictionary builder and common RDF/OWL prefixes
        final HashBiMap<String, String> vocabularyMap =
                new HashBiMap<>(builder.getDictionaryMap().size());
        // The two maps are read with opposite argument order: for the builder's map the entry key
        // becomes the bimap key, for the common prefixes the entry value does. Builder entries are
        // added first, so on a key clash they win, and a common prefix whose value is already
        // taken gets a suffixed variant.
        builder.getDictionaryMap().forEach((key, value) -> addUniqueMapping(vocabularyMap, value, key));
        RdfSupport.loadCommonPrefixes().forEach((key, value) -> addUniqueMapping(vocabularyMap, key, value));
        YamlFiles.writeYaml(StorePaths.iriToPrefixMapFile(indexDirectory), vocabularyMap);
    }

    private void addUniqueMapping(HashBiMap<String, String> map, String defaultValue, String key) {
        String oldPrefix = defaultValue;
        int i = 2;
        // The first mapping seen for a key wins; later ones for the same key are dropped, not
        // renamed.
        if (map.containsKey(key))
            return; // key exists, do not overwrite

        // Values must stay unique in the bimap, so a taken prefix gets a numeric suffix starting
        // at 2. For example, if "ex" and "ex-2" are taken, "ex" becomes "ex-3". An empty prefix
        // becomes "n2", "n3" and so on. The counter restarts at 2 on every call.
        while (map.containsValue(defaultValue)) { // prefix occurred before, determine a new prefix
            if (oldPrefix.isEmpty()) {
                defaultValue = "n" + i++;
            } else {
                defaultValue = oldPrefix + "-" + i++;
            }
        }
        map.put(key, defaultValue);
    }

    private ContainerIndex createCollectionIndex(TripleStore dataset, AbstractHierarchy classHierarchy,
                                                 Path indexDirectory) {
        // The index is saved before it is returned, so the later store load finds it on disk.
        ContainerIndex containerIndex = new ContainerIndexBuilder(dataset, classHierarchy).build();
        containerIndex.save(StorePaths.rdfCollectionIndexFile(indexDirectory));
        return containerIndex;
    }

    private void writeLabels(final TripleStore dataset,
                             final Path indexDirectory) {
        LabelCache labelCache = new LabelCache(dataset);
        labelCache.save(StorePaths.labelManagerFile(indexDirectory));
    }

    private SortingIndex createLanguageSortingIndex(CompactDictionary dictionary, Path indexDirectory,
                                                    Locale locale) {
        // Sorting follows the rules of the given locale; the result is saved and also handed to
        // the sorted resources index.
        SortingIndex sortingIndex = new SortingIndexBuilder(dictionary, locale).build();
        sortingIndex.save(StorePaths.stringLiteralLanguageSortingIndexFile(indexDirectory));
        return sortingIndex;
    }

    private void writeSortedResources(CtcIndices ctcIndices, PvIndices pvIndices,
                                      Path indexDirectory, PropertyIndex propertyManager,
                                      SortingIndex sortingIndex) {
        // sortingIndex may be null when no language sorting index was built.
        new SortedResourceIndexBuilder(ctcIndices, pvIndices, propertyManager, sortingIndex)
                .build()
                .save(StorePaths.sortedResourcesIndexFile(indexDirectory));
    }

    private PropertyIndex generatePropertyManager(Path indexDirectory, CtcIndices ctcIndices,
                                                  PvIndices pvIndices,
                                                  ContainerIndex collectionIndex, TripleFilter consideredTriples) {
        LogContext.current().infoObject("Loading components for generation of property manager...");
        PropertyIndexBuilder builder = new PropertyIndexBuilder(pvIndices, ctcIndices, collectionIndex,
                consideredTriples);
        LogContext.current().infoObject("Generating property manager...");
        PropertyIndex propertyIndex = builder.build();
        // The property manager is built from the in-memory PV, CtC and container indices and saved
        // before it is returned.
        propertyIndex.save(StorePaths.propertyManagerFile(indexDirectory));
        LogContext.current().infoObject("Property manager successfully generated.");
        return propertyIndex;
    }

    private void generateCtcIndices(final TripleStore dataset,
                                    final Path ctcIndices,
                                    final Path ctcLookup,
                                    final AbstractHierarchy classHierarchyWithInstances,
                                    final ClassHierarchy propertyHierarchy,
                                    final RepresentativeIndex repIndex) {
        // The start hooks call markDone, so the tracker reports each CtC component as done when
        // its phase begins, before the matching stop hook stops the timer.
        final Runnable onStartCtcIndices = () -> {
            reportPhase("CtC indices");
            phaseTimer.start(TimedPhase.CTC_INDICES);
            progressTracker.onComponent(ExplorationComponent.CTC_INDICES);
        };
        final Runnable onStopCtcIndices = () -> phaseTimer.stop(TimedPhase.CTC_INDICES);
        final Runnable onStartCtcRep = () -> {
            reportPhase("CtCRepresentativeIndex");
            phaseTimer.start(TimedPhase.CTC_REPRESENTATIVE_INDEX);
            progressTracker.onComponent(ExplorationComponent.CTC_REPRESENTATIVE_INDEX);
        };
        final Runnable onStopCtcRep = () -> phaseTimer.stop(TimedPhase.CTC_REPRESENTATIVE_INDEX);
        new CtcIndicesGenerator(dataset, ctcIndices, ctcLookup, classHierarchyWithInstances, propertyHierarchy,
                repIndex,
                indexReificationTriples, onStartCtcIndices, onStopCtcIndices, onStartCtcRep, onStopCtcRep).generate();
    }

    private PvIndices generatePvIndices(final TripleStore dataset,
                                        final Path outputFile,
                                        final AbstractHierarchy classHierarchyWithInstances,
                                        final ClassHierarchy propertyHierarchy,
                                        final RepresentativeIndex repIndex) {
        new PvIndexGenerator(dataset, outputFile, classHierarchyWithInstances,
                propertyHierarchy, repIndex).generate();
        // The PV indices are reloaded from indexDirectory, not from outputFile, so outputFile must
        // be StorePaths.pvIndicesFile(indexDirectory), as the caller passes it.
        return StorePaths.loadPvIndices(indexDirectory,
                dataset.getDictionary2(),
                classHierarchyWithInstances,
                propertyHierarchy,
                repIndex);
    }

    /**
     * This method generates a representative index for a given {@link HierarchyBuilder}'s RDF triple component
     * and writes it to the index directory.
     *
     * @param hierarchyBuilder   a {@link HierarchyBuilder},
     * @param propertyHierarchy  a {@link ClassHierarchy},
     * @param indexDirectory     a {@link Path},
     * @return a {@link RepresentativeIndex} of the generation process.
     */
    private RepresentativeIndex generateRepresentatives(final HierarchyBuilder hierarchyBuilder,
                                                        final ClassHierarchy propertyHierarchy,
                                                        final Path indexDirectory) {
        // The class IRI given here must match the one given to buildHierarchy, so that the
        // representative index and the class hierarchy agree.
        final RepresentativeIndex repIndex = hierarchyBuilder.buildRepresentativeIndex(propertyHierarchy, "http://www.semspect.de/NoClass");
        final Path classRepFile = StorePaths.classRepresentativeIndexFile(indexDirectory);
        // The representative index is written with the project's Kryo configuration, so it has to
        // be read back with the same configuration.
        KryoFileIO.writeOne(KryoConfig.createKryo(), classRepFile, repIndex);
        return repIndex;
    }

    /**
     * This method generates the RDF class hierarchy and all instance IDs (ROARING bitmaps) of the classes for a given
     * {@link HierarchyBuilder} and writes it to the index directory.
     *
     * @param hierarchyBuilder  a {@link HierarchyBuilder},
     * @param propertyHierarchy a {@link ClassHierarchy},
     * @param indexDirectory    a {@link Path},
     * @return a {@link AbstractHierarchy}, the RDF classes hierarchy with ROARING type bit maps.
     */
    private AbstractHierarchy generateRdfClassHierarchy(final HierarchyBuilder hierarchyBuilder,
                                                        final ClassHierarchy propertyHierarchy,
                                                        final Path indexDirectory) {
        // Class instances are held as Roaring bitmaps in the saved hierarchy.
        final AbstractHierarchy classHierarchy = hierarchyBuilder.createHierarchy(HierarchyType.ROARING_BITMAPS,
                propertyHierarchy, "http://www.semspect.de/NoClass");

        classHierarchy.save(StorePaths.rdfClassHierarchyWithInstancesFile(indexDirectory));
        return classHierarchy;
    }

    /**
     * @param store          a {@link TripleStore},
     * @param indexDirectory a {@link Path},
     * @return a {@link ClassHierarchy}, the property hierarchy
     */
    private ClassHierarchy createPropertyHierarchy(
            final TripleStore store,
            final Path indexDirectory,
            final boolean disableSubPropertyOfEntailment,
            final boolean disableDomainRangeEntailment,
            final boolean disableSymmetricPropertyAndInverseOfEntailment) {

        // The top property is looked up in the subject role and subPropertyOf in the predicate
        // role, matching their places in the artificial triples built below.
        long artificialTop = store.getDictionary2().findId("http://www.semspect.de/topProperty", TripleRole.SUBJECT);
        long rdfsSubPropertyOfId = store.getDictionary2().findId("http://www.w3.org/2000/01/rdf-schema#subPropertyOf", TripleRole.PREDICATE);

        // every property becomes a sub-property of the artificial top property
        final List<IdTriple> artificialPropertySubPropertyTriples = new ArrayList<IdTriple>();
        // Copying into a set drops duplicate property ids, so each property gets exactly one
        // artificial triple.
        final Set<Long> properties = new HashSet<Long>(store.getSchemaIndex().getPropertyIds());
        for (final Long p : properties) {
            // Each property is linked to the artificial top property with rdfs:subPropertyOf, so
            // every property gets a common ancestor.
            artificialPropertySubPropertyTriples.add(new IdTriple(p.longValue(), rdfsSubPropertyOfId, artificialTop));
        }

        final ClassHierarchy pHierarchy = new PropertyHierarchyBuilder(store, artificialPropertySubPropertyTriples,
                (childId, ancestorId) -> disableSubPropertyOfEntailment && ancestorId != artificialTop,
                disableDomainRangeEntailment, disableSymmetricPropertyAndInverseOfEntailment).generate();

        pHierarchy.save(StorePaths.propertyHierarchyFile(indexDirectory));

        return pHierarchy;
    }

    /**
     * @param explorationStore a {@link ExplorationStore},
     * @param stats            a {@link MemoryConsumptionStats},
     * @param dataset          a {@link TripleStore},
     * @param indexDirectory   a {@link Path},
     * @param passMode         a {@link PassMode},
     * @param phaseTimer       phase timer
     * @param version          version written into the statistics
     * @param iniTime          initialization time
     */
    private void writeStatistics(final ExplorationStore explorationStore,
                                 final MemoryConsumptionStats stats,
                                 final TripleStore dataset,
                                 final Path indexDirectory,
                                 final PassMode passMode,
                                 final GenerationTimer phaseTimer,
                                 final String version, final long iniTime) {

        phaseTimer.start(TimedPhase.SEMSPECT_EXPLORATION_STATISTICS);
        LogContext.current().infoObject("Generating statistics for exploration files...");
        final SemSpectExplorationStats explorationStats = new SemSpectExplorationStats(explorationStore,
                dataset, indexDirectory, passMode, stats, version,iniTime);
        // The statistics are attached to the store before they are written out.
        explorationStore.setStatistics(explorationStats);
        explorationStats.write(StorePaths.semSpectExplorationStatsFile(indexDirectory));
        explorationStats.writeAsYAML(StorePaths.semSpectExplorationStatsYamlFile(indexDirectory));
        // The dataset name in both CSV files is the base name of the index directory.
        final String datasetName = PathUtils.getBaseName(indexDirectory);
        stats.writeSizeStatsToCSVFile(datasetName, StorePaths.mainMemoryConsumptionCsvFile(indexDirectory));
        // The timing CSV is written while this phase and TOTAL_TIME are still running.
        phaseTimer.writeCsv(datasetName,StorePaths.generationTimeCsvFile(indexDirectory));
        LogContext.current().infoObject("Statistics successfully generated.");
        phaseTimer.stop(TimedPhase.SEMSPECT_EXPLORATION_STATISTICS);
    }

    private void writeHierarchyText(final ExplorationStore store,
                                    final Path indexDirectory) {
        LogContext.current().infoObject("Generating RDF class hierarchy and property hierarchy '.txt' file...");
        try (final BufferedWriter classWriter =
                     Files.newBufferedWriter(StorePaths.rdfClassHierarchyTextFile(indexDirectory));
             final BufferedWriter propertyWriter =
                     Files.newBufferedWriter(StorePaths.propertyHierarchyTextFile(indexDirectory))) {

            final CompactDictionary dict = store.getDictionary();
            // The class hierarchy is rendered through the static toText, while the property
            // hierarchy renders itself.
            classWriter.write(RdfClassHierarchy.toStringWith(store.getClassHierarchy(), dict));
            classWriter.flush();
            classWriter.close();

            propertyWriter.write(store.getPropertyHierarchy().render(dict));
            propertyWriter.flush();
            propertyWriter.close();

            // transform the TBox axioms deployed in the store to Turtle
            LogContext.current().infoObject("Transforming TBox axioms that are deployed in SemStore to Turtle...");
            final Path rdfTboxFile = StorePaths.semspectTboxFile(indexDirectory);
            // The TBox export shares this try block, so its IOException also surfaces as an
            // IllegalStateException.
            final TboxRdfExporter exporter = new TboxRdfExporter(store, rdfTboxFile);
            exporter.export();

        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ExplorationStore loadStoreWithOption(Path directory, int numerator, boolean flag) {
        return new ExplorationStore(directory, numerator, flag);
    }

    public static ExplorationStore loadStoreWithBlockSize(Path directory, int blockSize) {
        // This is the same as loadStoreWithOption with false as the flag.
        return new ExplorationStore(directory, blockSize, false);
    }

    public static ExplorationStore loadStoreFromPath(Path directory) {
        return new ExplorationStore(directory);
    }

    public static ExplorationStore buildStoreWithThreads(final List<RDFInput> rdfSources,
                                                         final Path outputDir,
                                                         final @Nullable Locale locale,
                                                         final PassMode passType,
                                                         final TripleFilter filter) {

        return new ExplorationBuilder(rdfSources, outputDir)
                .setLocale(locale)
                .setPassMode(passType)
                .setConsideredTriples(filter)
                .setNumberOfThreads(Runtime.getRuntime().availableProcessors())
                .setDeleteHelpers(false)
                .build()
                .run();
    }

    /**
     * Convenience method for building a {@link ExplorationStore} with a locale, pass mode, a {@link TripleFilter}<br>
     * for filtering repository data, and a thread count for processing the RDF input sources.
     *
     * @param rdfSources a list of {@link RDFInput}, the input sources to generate the {@link ExplorationStore} from.
     * @param outputDir  a {@link Path}, the output path for the generated {@link ExplorationStore} indices.
     * @param locale     a {@link Locale}, the locale for the language sorting index, may be <code>null</code>.
     * @param passType   a {@link PassMode}, the pass mode for generating an {@link ExplorationStore}.
     * @param filter     a {@link TripleFilter}, specifies the {@link IdTriple} components to consider for all
     *                   the SemSpect indices.
     * @param threads    a <code>int</code>, the number of threads.
     * @return the generated {@link ExplorationStore}.
     */
    public static ExplorationStore buildStoreWithThreadCount(final List<RDFInput> rdfSources,
                                                             final Path outputDir,
                                                             final @Nullable Locale locale,
                                                             final PassMode passType,
                                                             final TripleFilter filter,
                                                             final int threads) {
        return new ExplorationBuilder(rdfSources, outputDir)
                .setLocale(locale)
                .setPassMode(passType)
                .setConsideredTriples(filter)
                .setNumberOfThreads(threads)
                .setDeleteHelpers(false)
                .build()
                .run();
    }

    private ExplorationStore runExploration() {
        final ExplorationStore explorationStore;
        try {
            LogContext.current().infoObject("SemStore indices directory: " + indexDirectory.toAbsolutePath());
            LogContext.current().infoObject("RDF input sources: ");
            for (int i = 0; i < rdfSources.size(); i++) {
                final RDFInput in = rdfSources.get(i);
                LogContext.current().infoObject(String.format("[%s] - %s", i + 1, in));
            }
            // Start exploration methods
            phaseTimer.start(TimedPhase.TOTAL_TIME);
            phaseTimer.start(TimedPhase.SEMSPECT_DICTIONARY_AND_TRIPLES);
            generateDictionaryAndTriples();
            phaseTimer.stop(TimedPhase.SEMSPECT_DICTIONARY_AND_TRIPLES);
            explorationStore = generateIndices();
            // Helper structures are deleted only after the store has been built and loaded. A
            // deletion failure is only logged, and the store is still returned.
            if (deleteHelpers) {
                try {
                    ResourceUtils.deleteRecursively(StorePaths.generationIndicesDirectory(indexDirectory));
                } catch (final IOException e) {
                    LogContext.current().warnObject(
                            "An error occurred during deletion of indexing helper structures: " + e.getMessage());
                }
            }
            return explorationStore;
        } catch (Exception e) {
            // Any failure, checked or not, leaves this method as a RuntimeException; run then
            // wraps it again in a ConfigurationException.
            throw new RuntimeException(e);
        }
    }
}
