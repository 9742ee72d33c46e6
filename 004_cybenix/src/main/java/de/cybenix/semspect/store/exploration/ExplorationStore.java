package de.cybenix.semspect.store.exploration;

import com.google.common.base.Stopwatch;

import de.cybenix.rdf2.RdfVocabulary;
import de.cybenix.util.MemoryUtils;
import de.cybenix.semspect.store.exploration.statistics.MemoryConsumptionStats;
import de.cybenix.semspect.store.exploration.statistics.SemSpectExplorationStats;
import de.cybenix.semspect.store.exploration.resource.table.LanguageFilter;
import de.cybenix.semspect.store.report.errors.CheckedStoreException;
import de.cybenix.semspect.store.report.errors.StoreOperationException;
import de.cybenix.semspect.store.report.errors.StoreQueryException;
import de.cybenix.semspect.store.persistence.StorePaths;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.exploration.sortedindex.ResourcesSortedByLiteralsIndex;
import de.cybenix.semspect.store.exploration.categories.CategoryStoreFactory;
import de.cybenix.build.TripleStore;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.rdf.ColumnType;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.core.index.triples.TripleRole;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.github.jamm.MemoryMeter;

/**
 * This class centrally manages all the components needed for SemSpect
 * exploration. Use a concrete instance of this class to create exploration
 * users.
 */
public class ExplorationStore implements AutoCloseable {

    private final Path directory;

    private CompactDictionary dictionary;
    private CtcIndices ctcIndicesManager;
    private PvIndices pvIndicesManager;
    private PropertyIndex propertyManager;
    private AbstractHierarchy classHierarchy;
    private ClassHierarchy propertyHierarchy;
    private RepresentativeIndex classRepresentativeIndex;
    private CtcRepresentativeIndex ctcRepresentativeIndex;
    private ResourcesSortedByLiteralsIndex sortedResourcesIndex;
    private LabelCache rdfsLabelManager;
    private ContainerIndex rdfCollectionIndex;

    private Map<String, ExplorationManager> users;

    private ExecutorService threadPool;
    private int threadCount;
    private SortingIndex stringLiteralSortingIndex;
    private SemSpectExplorationStats statistics;
	private Set<Long> excludedResourceIds;
	protected CategoryStoreFactory explorationObject;
	private MemoryConsumptionStats memoryConsumptionStats;
	private final StatusReporter sessionManager;

    /**
     * A pool is created only for more than one thread. Otherwise getThreadPool returns null until
     * restart.
     */
    protected ExplorationStore(Path directory, int maxNumberOfThreads, boolean statusReportingRequired) {
        this.directory = directory;
        this.threadCount = maxNumberOfThreads;
        if (maxNumberOfThreads > 1) {
            threadPool = Executors.newFixedThreadPool(maxNumberOfThreads);
        }
        // The status reporter exists before initialize runs, so it is set even if loading fails.
        sessionManager = new StatusReporter(directory, statusReportingRequired);
        initialize(directory);
    }

    protected ExplorationStore(Path directory) {
        this.directory = directory;
        threadCount = Runtime.getRuntime().availableProcessors();
        threadPool = Executors.newFixedThreadPool(threadCount);
        sessionManager = new StatusReporter(directory, false);
        initialize(directory);
    }

    private static void info(String message) {
        LogContext.current().info(message);
    }

    @SneakyThrows
    private void initialize(Path directory) {
        try {
            // This local shadows the field. The component sizes below go into it, and the field
            // takes this object only when no statistics file exists.
            MemoryConsumptionStats memoryConsumptionStats = new MemoryConsumptionStats();
            Stopwatch sw = Stopwatch.createStarted();
            info("Loading and initializing SemSpect exploration components...");

            // The statistics file is optional. Without it getStatistics returns null, and a fresh
            // MemoryConsumptionStats is used instead.
            if (Files.exists(StorePaths.semSpectExplorationStatsFile(directory))) {
                info("Loading SemSpect statistics...");
                statistics = StorePaths.loadSemSpectStatistics(directory);
                if (statistics.getConsideredTriples().equals(TripleFilter.ALL_TRIPLES)) {
                    excludedResourceIds = new UnifiedSet<>();
                }
                this.memoryConsumptionStats = statistics.getMemoryConsumptionStats();
            } else {
                this.memoryConsumptionStats = memoryConsumptionStats;
            }
            // This is the sum of the deep sizes of the loaded components. For example, a 200 MB
            // dictionary plus a 50 MB class hierarchy gives 250 MB before the next component is
            // added.
            long memoryInBytes = 0;

            // This writes to the field, which is the loaded statistics' object when the statistics
            // file exists.
            this.memoryConsumptionStats.setAllocatedMemoryToJVMInMBDuringMeasurement(MemoryUtils.maxMemoryMb());

            // measureDeep walks everything reachable from its argument. A component that keeps
            // references to one loaded earlier counts that one again, so the total can exceed the
            // heap actually used.
            MemoryMeter meter = MemoryMeter.builder().build();
            // The dictionary, the hierarchies and the representative indices must load first,
            // because the CtC, property, PV and container loaders take them as arguments.
            info("Loading dictionary...");
            dictionary = StorePaths.readSpoDictionary(directory);
            memoryConsumptionStats.setDictionarySizeInBytes(meter.measureDeep(dictionary));
            memoryInBytes += memoryConsumptionStats.getDictionarySizeInBytes();

            info("Loading rdf class hierarchy with instances index...");
            classHierarchy = StorePaths.loadRdfClassHierarchy(directory);
            memoryConsumptionStats.setClassHierarchySizeInBytes(meter.measureDeep(classHierarchy));
            memoryInBytes += memoryConsumptionStats.getClassHierarchySizeInBytes();

            info("Loading property hierarchy...");
            propertyHierarchy = StorePaths.loadPropertyHierarchy(directory);
            memoryConsumptionStats.setPropertyHierarchySizeInBytes(meter.measureDeep(propertyHierarchy));
            memoryInBytes += memoryConsumptionStats.getPropertyHierarchySizeInBytes();

            info("Loading class representative index...");
            classRepresentativeIndex = StorePaths.loadClassRepresentativeIndex(directory);
            memoryConsumptionStats.setClassRepresentativeIndexSizeInBytes(meter.measureDeep(classRepresentativeIndex));
            memoryInBytes += memoryConsumptionStats.getClassRepresentativeIndexSizeInBytes();

            info("Loading CtC representative index...");
            ctcRepresentativeIndex = StorePaths.loadCtcRepresentativeIndex(directory);
            memoryConsumptionStats.setCtcRepresentativeIndexSizeInBytes(meter.measureDeep(ctcRepresentativeIndex));
            memoryInBytes += memoryConsumptionStats.getCtcRepresentativeIndexSizeInBytes();

            info("Loading CtC indices...");
            ctcIndicesManager = StorePaths.loadCtcIndices(directory, dictionary, classHierarchy, propertyHierarchy,
                    classRepresentativeIndex, ctcRepresentativeIndex);
            memoryConsumptionStats.setCtcIndicesSizeInBytes(meter.measureDeep(ctcIndicesManager));
            memoryInBytes += memoryConsumptionStats.getCtcIndicesSizeInBytes();

            info("Loading property manager...");
            propertyManager = StorePaths.loadPropertyManager(directory, dictionary, classHierarchy, propertyHierarchy,
                    classRepresentativeIndex);
            memoryConsumptionStats.setPropertyManagerSizeInBytes(meter.measureDeep(propertyManager));
            memoryInBytes += memoryConsumptionStats.getPropertyManagerSizeInBytes();

            info("Loading PV indices...");
            pvIndicesManager = StorePaths.loadPvIndices(directory, dictionary, classHierarchy, propertyHierarchy,
                    classRepresentativeIndex);
            memoryConsumptionStats.setPvIndicesSizeInBytes(meter.measureDeep(pvIndicesManager));
            memoryInBytes += memoryConsumptionStats.getPvIndicesSizeInBytes();

            info("Loading RDF container index...");
            rdfCollectionIndex = StorePaths.loadRdfContainerIndex(directory, dictionary, classHierarchy);
            memoryConsumptionStats.setRdfCollectionIndexSizeInBytes(meter.measureDeep(rdfCollectionIndex));
            memoryInBytes += memoryConsumptionStats.getRdfCollectionIndexSizeInBytes();

            // The sorting index is optional. When its file is absent the field stays null,
            // getStringLiteralSortingIndex returns null and getDictionaryLocale returns an empty
            // Optional.
            if (Files.exists(StorePaths.stringLiteralLanguageSortingIndexFile(directory))) {
                info("Loading string literal sorting index...");
                stringLiteralSortingIndex = StorePaths.loadStringLiteralLanguageSortingIndex(directory, dictionary);
                memoryConsumptionStats
                        .setStringLiteralLanguageSortingIndexSizeInBytes(meter.measureDeep(stringLiteralSortingIndex));
                memoryInBytes += memoryConsumptionStats.getStringLiteralLanguageSortingIndexSizeInBytes();
            } else {
                stringLiteralSortingIndex = null;
            }

            info("Loading 'sorted resources' index...");
            sortedResourcesIndex = StorePaths.loadSortedResourcesIndex(directory, propertyHierarchy);
            memoryConsumptionStats.setResourcesSortedByLiteralsIndexSizeInBytes(meter.measureDeep(sortedResourcesIndex));
            memoryInBytes += memoryConsumptionStats.getResourcesSortedByLiteralsIndexSizeInBytes();

            info("Loading RDFS label manager...");
            rdfsLabelManager = StorePaths.loadRdfClassLabelManager(directory, dictionary);
            memoryConsumptionStats.setRdfsLabelIndexSizeInBytes(meter.measureDeep(rdfsLabelManager));
            memoryInBytes += memoryConsumptionStats.getRdfsLabelIndexSizeInBytes();

            users = new HashMap<>();

            // This assignment replaces any set created above, so the exclusions always start from
            // the RDF vocabulary terms. Those terms are looked up in the object role.
            excludedResourceIds = RdfVocabulary.RDF_SET
                    .stream()
                    .map(v -> dictionary.getId((CharSequence) v, TripleRole.OBJECT))
                    .collect(Collectors.toSet());

            // The subject vocabulary is looked up in the subject role, so the same string can map
            // to a different id than in the object role.
            excludedResourceIds.addAll(RdfVocabulary.RDF_SUBJECT_SET
                    .stream()
                    .map(v -> dictionary.getId((CharSequence) v, TripleRole.SUBJECT))
                    .collect(Collectors.toSet()));

            // Blank nodes typed as rdfs:Class are excluded, while named classes stay.
            classHierarchy
                    .getNodeByName("http://www.w3.org/2000/01/rdf-schema#Class", dictionary)
                    .forEach(id -> {
                        if (dictionary.isBlankNode(id)) {
                            excludedResourceIds.add(id);
                        }
                    });

            // Filtering a copy leaves the set returned by getIdSet untouched. This must run after
            // the exclusion set is complete.
            Set ids = new UnifiedSet(ctcIndicesManager.getIdSet());
            ids.removeAll(excludedResourceIds);
            // Both managers receive the same filtered set, so CtC and PV indices cover the same
            // resources.
            ctcIndicesManager.setIds(ids);
            pvIndicesManager.setIds(ids);

            memoryConsumptionStats.setTotalSizeInBytes(memoryInBytes);
            info("SemSpect exploration object memory consumption: " + memoryInBytes + " bytes");

            // The factory is built last, from the already filtered CtC indices, the highest
            // dictionary id and the id range of string literals.
            explorationObject = new CategoryStoreFactory(classHierarchy, classRepresentativeIndex,
                    ctcRepresentativeIndex, ctcIndicesManager,
                    dictionary.getMaxId(), dictionary.getSectionOffset(ColumnType.EXTENDED_DECIMAL_LITERAL));
            info("SemSpect exploration object successfully initialized. Required time: " + sw);
        } catch (Exception e) {
            throw new CheckedStoreException(e.getMessage(), e);
        }
    }

    /**
     * Terminates the components managed by the exploration store.
     */
    public void terminate() {
        // The pool is null when the store was built for one thread.
        if (threadPool != null) {
            // shutdownNow interrupts running query tasks. The wait below is capped at 3 seconds,
            // and its result is not checked.
            getThreadPool().shutdownNow();
            try {
                getThreadPool().awaitTermination(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // If the wait is interrupted, the status reporter is not terminated.
                throw new IllegalStateException(e);
            }
        }
        sessionManager.terminate();
    }

    /**
     * Throws an IllegalStateException when the store was terminated and not restarted since, so
     * its query threads are gone.
     */
    public void checkState() {
        if (threadPool != null && threadPool.isShutdown()) {
            throw new IllegalStateException("The exploration store has been terminated.");
        }
    }

    /**
     * Terminates and restarts the exploration store.
     */
    public void restart() {
        terminate();
        // A pool is always created here, even when the constructor skipped it. newFixedThreadPool
        // rejects a thread count below 1 with IllegalArgumentException.
        threadPool = Executors.newFixedThreadPool(threadCount);
        sessionManager.reset();
    }

    /**
     * Changes the number of threads used for parallel execution of queries and
     * restarts the components managed by the exploration store.
     *
     * @param threads the new number of threads to be used for parallel
     *                execution of queries
     */
    public void setThreadCount(int threads) {
        // Tasks in the old pool are interrupted by the restart that follows.
        this.threadCount = threads;
        restart();
    }

    /**
     * Creates a new user with the given name.
     *
     * @param name the name to give to the new user
     * @return the new exploration user object
     */
    public ExplorationManager createUser(String name) {
        // Names are unique per store. A second createUser with the same name fails, and the
        // existing user is left unchanged.
        if (users.get(name) != null) {
            throw new StoreOperationException("Username already exists.");
        }
        ExplorationManager user = new ExplorationManager(this, name);
        users.put(name, user);
        return user;
    }

    /**
     * Returns a collection of all defined users in the exploration store.
     *
     * @return a collection of all defined users
     */
    public Collection<ExplorationManager> getUsers() {
        // HashMap.values() is a live view, so removing through it also removes users from the
        // store.
        return users.values();
    }

    /**
     * Creates a new user with the given name and a language filter used for
     * retrieving values.
     *
     * @param name     the name to give to the new user
     * @param langFilt the language filter to use for retrieving values
     * @return the new exploration user object
     */
    public ExplorationManager createUser(String name, LanguageFilter langFilt) {
        if (users.get(name) != null) {
            throw new StoreOperationException("Username already exists.");
        }
        ExplorationManager user = new ExplorationManager(this, name, langFilt);
        users.put(name, user);
        return user;
    }

    /**
     * Removes the user with the given name.
     *
     * @param name the name of the exploration user to be removed
     */
    public void removeUser(String name) {
        // An unknown name is an error rather than a no-op. The removed user object is only dropped
        // from the map.
        if (users.get(name) == null) {
            throw new StoreQueryException("User with name '" + name + "' does not exist.");
        }
        users.remove(name);
    }

    /**
     * Retrieves the user with the given name.
     *
     * @param name the name of the exploration user to be retrieved
     * @return the exploration user object
     */
    public ExplorationManager getUser(String name) {
        ExplorationManager user = users.get(name);
        if (user == null) {
            throw new StoreQueryException("User with name '" + name + "' does not exist.");
        }
        return user;
    }


    /**
     * Returns the locale of the sorting index for string literals, if this index
     * is loaded.
     *
     * @return an Optional containing the locale of the sorting index if it is
     * loaded, otherwise an empty Optional
     */
    public Optional<Locale> getDictionaryLocale() {
        if (stringLiteralSortingIndex == null) {
            return Optional.empty();
        }
        // ofNullable covers a loaded index that carries no locale.
        return Optional.ofNullable(stringLiteralSortingIndex.getLocale());
    }

    /**
     * Returns the set of IDs of resources that are excluded from the CtC and PV
     * indices.
     *
     * @return the set of excluded resource IDs
     */
    Set<Long> getExcludedResourceIds() {
        // This returns the live set, not a copy.
        return excludedResourceIds;
    }

    /**
     * @return the information store for properties
     */
    public PropertyIndex getPropertyManager() {
        return propertyManager;
    }

    /**
     * @return the information store for the rdf class hierarchy
     */
    public AbstractHierarchy getClassHierarchy() {
        return classHierarchy;
    }

    /**
     * @return the information store for class-to-class relations
     */
    public CtcIndices getCtcIndicesManager() {
        return ctcIndicesManager;
    }

    /**
     * @return the information store for property-to-value relations
     */
    public PvIndices getPvIndicesManager() {
        return pvIndicesManager;
    }

    /**
     * @return the directory in which the indices and filters of this exploration
     * object are stored
     */
    public Path getDirectory() {
        return directory;
    }

    /**
     * @return the class representative index
     */
    public RepresentativeIndex getClassRepresentativeIndex() {
        return classRepresentativeIndex;
    }

    /**
     * @return the compressed dictionary used by the explorer
     */
    public CompactDictionary getDictionary() {
        return dictionary;
    }

    /**
     * @return the dataset opened from the index files in the exploration
     * directory
     */
    public TripleStore getDataset() {
        try {
            // Each call opens the files again. Nothing here keeps or closes the returned store.
            return TripleStore.open(
                    StorePaths.spoQuadruplesFile(directory),
                    StorePaths.posSelfIndexFile(directory),
                    StorePaths.psoSelfIndexFile(directory),
                    StorePaths.compactDictionaryFile(directory),
                    StorePaths.longResourceStoreFile(directory),
                    StorePaths.indexedSchemaDataFile(directory));
        } catch (Exception e) {
            throw new RuntimeException(
                    "Failed to load dataset: required indexing helper structures are possibly missing or corrupted " +
                            "in exploration directory '" + directory + "'. Please ensure that SPO quadruples, POS/PSO indices, " +
                            "dictionary, and indexed schema files are present.", e);
        }
    }

    /**
     * Gets the thread pool used for parallel execution of queries.
     *
     * @return the executor service managing the thread pool
     */
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    /**
     * Returns the current number of threads used for parallel execution of
     * queries.
     *
     * @return the number of threads used for parallel execution of queries
     */
    public int getThreadCount() {
        return threadCount;
    }

    /**
     * Returns the language-sensitive sorting index for string literals.
     *
     * @return the sorting index for string literals
     */
    public SortingIndex getStringLiteralSortingIndex() {
        return stringLiteralSortingIndex;
    }

    /**
     * @return the property hierarchy
     */
    public ClassHierarchy getPropertyHierarchy() {
        return propertyHierarchy;
    }

    /**
     * Returns the label index used for retrieving labels of RDF classes.
     *
     * @return the label index
     */
    public LabelCache getRdfsLabelManager() {
        return rdfsLabelManager;
    }

    /**
     * @return the sorted resources index
     */
    public ResourcesSortedByLiteralsIndex getSortedResourcesIndex() {
        return sortedResourcesIndex;
    }

    /**
     * Retrieves the statistics for this exploration store.
     *
     * @return the statistics for this exploration store
     */
    public SemSpectExplorationStats getStatistics() {
        return statistics;
    }

    void setStatistics(SemSpectExplorationStats statistics) {
        this.statistics = statistics;
    }

    /**
     * @return the RDF container index
     */
    public ContainerIndex getRdfCollectionIndex() {
        return rdfCollectionIndex;
    }

    /**
     * Returns the exploration object used for exploring the data set.
     *
     * @return the exploration object
     */
    public CategoryStoreFactory getExplorationObject() {
        return explorationObject;
    }

    /**
     * Retrieves the memory consumption statistics for this exploration store.
     *
     * @return the memory consumption statistics
     */
    public MemoryConsumptionStats getMemoryConsumptionStats() {
        return memoryConsumptionStats;
    }

    /**
     * @return the status reporter of this exploration store
     */
    public StatusReporter getSessionManager() {
        return this.sessionManager;
    }

    /**
     * @return the representative index for class-to-class relations
     */
    public CtcRepresentativeIndex getCtcRepresentativeIndex() {
        return ctcRepresentativeIndex;
    }

    @Override
    public void close() {
        terminate();
        // If terminate throws, the dictionary is not closed.
        try {
            dictionary.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
