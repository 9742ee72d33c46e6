/*
 * Loads the stored components of one exploration from a storage directory, measures how much
 * memory each load adds, and keeps the loaded parts for the users created on top of it.
 * Construction runs initialize, which reads the components in a fixed order because later loaders
 * take earlier results as arguments. It then derives the set of valid resources shared by the CtC
 * and PV indices, and builds the category store factory. Per-user ExplorationManager objects are
 * kept by name in a map and are given this object, so they can reach the shared components through
 * its getters. A thread pool and a StatusReporter are owned here: terminate shuts both down, and
 * reset builds a new pool and resets the reporter.
 */
package de.cybenix.semspect.store.exploration;

import com.google.common.base.Stopwatch;

import de.cybenix.closure.model.PropertyHierarchy;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.dictionary.LanguageSortingIndex;
import de.cybenix.core.hierarchy.RdfClassHierarchy;
import de.cybenix.index2.ResourceClassIndex;
import de.cybenix.core.model.triple.TripleComponent;
import de.cybenix.core.ontology.Ontology;
import de.cybenix.core.rdf.model.ComponentRole;
import de.cybenix.core.rdf.model.MetaStatementOption;
import de.cybenix.rdf.Vocabulary;
import de.cybenix.semspect.store.exploration.categories.CategoryStoreFactory;
import de.cybenix.semspect.store.exploration.table.LanguageFilter;
import de.cybenix.semspect.store.exploration.engine.table.sorting.SortedResourcesIndex;
import de.cybenix.semspect.store.exploration.statistics.MemoryConsumptionStats;
import de.cybenix.semspect.store.exploration.statistics.SemSpectExplorationStats;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.property.MatchMode;
import de.cybenix.semspect.store.indices.property.PredicateValueIndices;
import de.cybenix.semspect.store.persistence.ExplorationStore;
import de.cybenix.semspect.store.persistence.exception.ExplorationException;
import de.cybenix.semspect.store.persistence.exception.UserExistsException;
import de.cybenix.semspect.store.persistence.exception.UserNotFoundException;
import de.cybenix.semspect.store.persistence.memory.MemoryMeter;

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

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.tinylog.Logger;

/**
 * Represents a SemSpect exploration.
 */
public class SemSpectExploration
{
	/** Path of the storage files. */
	private final Path storagePath;
	/** The resource ID component dictionary. */
	private CompactDictionary dictionary;
	/** The CtC indices manager. */
	private ClosureIndices ctcIndicesManager;
	/** The PV indices manager. */
	private PredicateValueIndices pvIndicesManager;
	/** The property manager. */
	private MatchMode propertyManager;
	/** The class hierarchy. */
	private RdfClassHierarchy classHierarchy;
	/** The property hierarchy. */
	private PropertyHierarchy propertyHierarchy;
	/** The class representative index. */
	private ResourceClassIndex classRepresentativeIndex;
	/** The CtC representative index. */
	private CtcRepresentativeIndex ctcRepresentativeIndex;
	/** The sorted resources index. */
	private SortedResourcesIndex sortedResourcesIndex;
	/** The rdfs:label manager */
	private RdfsLabelManager rdfsLabelManager;
	/** the RDF container index. */
	private ContainerIndex rdfContainerIndex;
	/** The exploration managers for the specified usernames. */
	private Map<String, ExplorationManager> usersByName;
	/** Thread pool. */
	private ExecutorService threadPool;
	/** Number of threads in the thread pool. */
	private int threadCount;
	/** Index for sorting IRI and string literals respecting language settings. */
	private LanguageSortingIndex stringLiteralSortingIndex;
	/** statistics */
	private SemSpectExplorationStats statistics;
	/** Resource IDs excluded from the CtC and PV indices. */
	private Set<Long> resourceIds;
	/** Category store factory. */
	protected CategoryStoreFactory explorationObject;
	/** statistics of the memory consumption of the exploration components */
	private MemoryConsumptionStats memoryConsumptionStats;
	/** Property store. */
	private final StatusReporter propertyStore;


	/**
	 * Creates the thread pool only when more than one thread is asked for. With 1 or fewer,
	 * threadPool stays null until reset or setThreadCount builds one. The verbose flag only goes
	 * to the StatusReporter.
	 */
	protected SemSpectExploration(Path storagePath, int threadCount, boolean verbose)
	{
		this.storagePath = storagePath;
		this.threadCount = threadCount;

		if (threadCount > 1)
			threadPool = Executors.newFixedThreadPool(threadCount);
		
		this.propertyStore = new StatusReporter(storagePath, verbose);

		initialize(storagePath);
	}


	/**
	 * Creates an exploration object. Uses all available CPUs for thread pool.
	 *
	 * @param storagePath Path of the storage files.
	 */
	@SuppressWarnings("CollectionWithoutInitialCapacity")
	protected SemSpectExploration(Path storagePath)
	{
		this.storagePath = storagePath;
		// The pool size follows the processors the JVM reports, e.g. 8 available processors give a
		// fixed pool of 8 threads. Unlike the other constructor, this one always creates a pool.
		this.threadCount = Runtime.getRuntime().availableProcessors();
		this.threadPool = Executors.newFixedThreadPool(threadCount);
		this.propertyStore = new StatusReporter(storagePath, false);

		initialize(storagePath);
	}


	/**
	 * Loads each component and records its size. Any exception from a loader is rethrown as an
	 * ExplorationException carrying the same message, so a failed load aborts construction.
	 */
	@SuppressWarnings("SameParameterValue")
	private void initialize(Path storagePath)
	{
		try
		{
			// initialize statistics
			final var stats = new MemoryConsumptionStats();
			// This meter runs across all loads and yields the total size. The separate meter below
			// is restarted before each component to measure that component alone.
			var storageMeter = new MemoryMeter();
			storageMeter.start();
			var stopwatch = Stopwatch.createStarted();

			// load components from files
			Logger.info("Loading and initializing SemSpect exploration components...");

			// load existing statistics if present
			if (Files.exists(ExplorationStore.semSpectExplorationStatsFile(storagePath)))
			{
				Logger.info("Loading SemSpect statistics...");
				statistics = ExplorationStore.loadSemSpectStats(storagePath);

				// When the stored statistics say all triples were considered, the exclusion set
				// starts empty. The vocabulary lookup further down is then skipped, and no
				// resource is removed from the valid set.
				if (statistics.getConsideredTriples()
				              .equals(MetaStatementOption.ALL_TRIPLES))
				{
					resourceIds = new UnifiedSet<>();
				}

				// With a stats file present, the reported memory statistics are the stored ones.
				// The sizes measured in this run go only into the local stats object.
				memoryConsumptionStats = statistics.getMemoryConsumptionStats();
			}
			else
			{
				// Without a stats file, the object filled during this run becomes the reported
				// memory statistics.
				memoryConsumptionStats = stats;
			}

			var meter = new MemoryMeter();

			Logger.info("Loading dictionary...");
			meter.start();
			// The dictionary is loaded first because most later loaders take it as an argument.
			dictionary = ExplorationStore.loadDictionary(storagePath);
			stats.setDictionarySizeInBytes(sizeOf(meter));

			Logger.info("Loading rdf class hierarchy with instances index...");
			meter.start();
			classHierarchy = ExplorationStore.loadRdfClassHierarchy(storagePath);
			stats.setClassHierarchySizeInBytes(sizeOf(meter));

			Logger.info("Loading property hierarchy...");
			meter.start();
			propertyHierarchy = ExplorationStore.loadPropertyHierarchy(storagePath);
			stats.setPropertyHierarchySizeInBytes(sizeOf(meter));

			Logger.info("Loading class representative index...");
			meter.start();
			classRepresentativeIndex = ExplorationStore.loadResourceToClassRepresentativeIndex(
					storagePath);
			stats.setClassRepresentativeIndexSizeInBytes(sizeOf(meter));

			Logger.info("Loading CtC representative index...");
			meter.start();
			ctcRepresentativeIndex = ExplorationStore.loadCtcRepresentativeIndex(storagePath);
			stats.setCtcRepresentativeIndexSizeInBytes(sizeOf(meter));

			Logger.info("Loading CtC indices...");
			meter.start();
			// Takes the dictionary, both hierarchies and both representative indices, so it must
			// follow all of their loads.
			ctcIndicesManager = ExplorationStore.loadCtcIndices(storagePath, dictionary, classHierarchy, propertyHierarchy,
			                                                    classRepresentativeIndex, ctcRepresentativeIndex);
			stats.setCtcIndicesSizeInBytes(sizeOf(meter));

			Logger.info("Loading property manager...");
			meter.start();
			propertyManager = ExplorationStore.loadPropertyManager(storagePath, dictionary, classHierarchy, propertyHierarchy,
			                                                       classRepresentativeIndex);
			stats.setPropertyManagerSizeInBytes(sizeOf(meter));

			Logger.info("Loading PV indices...");
			meter.start();
			pvIndicesManager = ExplorationStore.loadPvIndices(storagePath, dictionary, classHierarchy, propertyHierarchy,
			                                                  classRepresentativeIndex);
			stats.setPvIndicesSizeInBytes(sizeOf(meter));

			Logger.info("Loading RDF container index...");
			meter.start();
			rdfContainerIndex = ExplorationStore.loadRdfContainerIndex(storagePath, dictionary, classHierarchy);
			stats.setRdfContainerIndexSizeInBytes(sizeOf(meter));

			// The string literal sorting index is optional. Without its file the field stays null,
			// and getSortingLocale reports an empty Optional.
			if (Files.exists(ExplorationStore.stringLiteralLanguageSortingIndexFile(storagePath)))
			{
				Logger.info("Loading string literal sorting index...");
				meter.start();
				stringLiteralSortingIndex = ExplorationStore.loadStringLiteralLanguageSortingIndex(storagePath, dictionary);
				stats.setStringLiteralLanguageSortingIndexSizeInBytes(sizeOf(meter));
			}
			else
			{
				stringLiteralSortingIndex = null;
			}

			Logger.info("Loading 'sorted resources' index...");
			meter.start();
			// Takes the property hierarchy loaded above, so the two loads cannot swap places.
			sortedResourcesIndex = ExplorationStore.loadSortedResourcesIndex(storagePath, propertyHierarchy);
			stats.setResourcesSortedByLiteralsIndexSizeInBytes(sizeOf(meter));

			Logger.info("Loading RDFS label manager...");
			meter.start();
			rdfsLabelManager = ExplorationStore.loadRdfClassLabelManager(storagePath, dictionary);
			stats.setRdfsLabelIndexSizeInBytes(sizeOf(meter));

			usersByName = new HashMap<>();

			if (resourceIds == null)
			{
				// Builds the exclusion set from the vocabulary terms. Object terms are looked up
				// in the dictionary's object role and subject terms in its subject role, and both
				// results are merged into one set.
				resourceIds = Vocabulary.OBJECT_VOCABULARY.stream()
				                            .map(s -> dictionary.lookupId(s, TripleComponent.OBJECT))
				                            .collect(Collectors.toSet());

				resourceIds.addAll(Vocabulary.SUBJECT_VOCABULARY.stream()
				                             .map(s -> dictionary.lookupId(s, TripleComponent.SUBJECT))
				                             .collect(Collectors.toSet()));
			}

			// Copies all resources known to the CtC indices and removes the excluded IDs, e.g.
			// resources {1, 2, 3, 4} with excluded {2} give {1, 3, 4}. The same set instance is
			// then handed to both index managers.
			Set<Long> validResources = new UnifiedSet<>(ctcIndicesManager.getAllResources());
			validResources.removeAll(resourceIds);
			ctcIndicesManager.setValidResources(validResources);
			pvIndicesManager.setValidResources(validResources);

			// computing statistics
			long totalSize = storageMeter.getConsumedBytes();
			stats.setTotalSizeInBytes(totalSize);

			Logger.info("SemSpect exploration object memory consumption: " + totalSize + " bytes");

			// Built last because it takes the loaded class hierarchy, both representative indices
			// and the CtC indices. It also receives the dictionary's total count and the upper end
			// of its IRI object ID range.
			explorationObject = new CategoryStoreFactory(classHierarchy, classRepresentativeIndex,
			                                             ctcRepresentativeIndex, ctcIndicesManager, dictionary.getTotalCount(),
			                                             dictionary.getIdRange(ComponentRole.IRI_OBJECT)
			                                                       .upperEndpoint());

			Logger.info("SemSpect exploration object successfully initialized. Required time: " + stopwatch);
		}
		catch (final Exception e)
		{
			throw new ExplorationException(e.getMessage(), e);
		}
	}


	/**
	 * Reads the bytes consumed since the meter's last start and clamps negative readings to zero,
	 * e.g. -512 becomes 0 while 2048 stays 2048.
	 */
	private long sizeOf(MemoryMeter meter)
	{
		// negative measurements are treated as zero
		return Long.max(meter.getConsumedBytes(), 0L);
	}


	/**
	 * Stops the pool with shutdownNow, which interrupts running tasks and drops queued ones, then
	 * waits at most three seconds, so tasks may still be running afterwards. An interrupt during
	 * the wait becomes an IllegalStateException, and in that case the StatusReporter is not
	 * terminated.
	 */
	public void terminate()
	{
		if (threadPool != null)
		{
			getThreadPool().shutdownNow();

			try
			{
				getThreadPool().awaitTermination(3, TimeUnit.SECONDS);
			}
			catch (final InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
		}

		propertyStore.terminate();
	}


	/**
	 * Tears down the current pool and reporter, then builds a new fixed pool of threadCount
	 * threads; newFixedThreadPool throws IllegalArgumentException for a count below 1. A pool is
	 * created here even when the count is 1.
	 */
	public void reset()
	{
		terminate();

		threadPool = Executors.newFixedThreadPool(threadCount);

		propertyStore.reset();
	}


	/**
	 * Changes the thread count of the thread pool.
	 *
	 * @param threadCount Number of parallel threads.
	 */
	public void setThreadCount(int threadCount)
	{
		// The new count only takes effect through the pool that reset creates.
		this.threadCount = threadCount;
		reset();
	}


	/**
	 * Adds a new user.
	 *
	 * @param username Unique username.
	 * @return User-specific exploration object.
	 */
	public ExplorationManager addUser(String username)
	{
		// A name already mapped is rejected with UserExistsException before any manager is
		// created, so the existing manager stays in place.
		if (usersByName.get(username) != null)
			throw new UserExistsException("Username already exists.");

		var user = new ExplorationManager(this, username);
		usersByName.put(username, user);

		return user;
	}


	/**
	 * Returns all existing users for this exploration object.
	 *
	 * @return All users.
	 */
	public Collection<ExplorationManager> getUsers()
	{
		// Returns the map's live values view, so users added or removed later show up in it.
		return usersByName.values();
	}


	/**
	 * Adds a new user with a specified language filter.
	 *
	 * @param username    Unique username.
	 * @param languageFilter Language filter.
	 * @return User-specific exploration object.
	 */
	@SuppressWarnings("unused")
	public ExplorationManager addUserWithSettings(String username, LanguageFilter languageFilter)
	{
		// Same uniqueness rule as addUser; only the language filter handed to the new manager
		// differs.
		if (usersByName.get(username) != null)
			throw new UserExistsException("Username already exists.");

		var user = new ExplorationManager(this, username, languageFilter);
		usersByName.put(username, user);

		return user;
	}


	/**
	 * Removes an existing user.
	 *
	 * @param username Unique username.
	 */
	public void removeUser(String username)
	{
		// An unknown name raises UserNotFoundException rather than being silently ignored.
		if (usersByName.get(username) == null)
			throw new UserNotFoundException("User with name '" + username + "' does not exist.");

		usersByName.remove(username);
	}


	/**
	 * Returns a user object.
	 *
	 * @param username Unique username.
	 * @return User-specific exploration object.
	 */
	public ExplorationManager getUser(String username)
	{
		var user = usersByName.get(username);

		// A missing user throws UserNotFoundException, so callers never receive null from this
		// method.
		if (user == null)
			throw new UserNotFoundException("User with name '" + username + "' does not exist.");

		return user;
	}


	/**
	 * Gets the locale used to sort string literals.
	 *
	 * @return String and IRI sorting locale.
	 */
	public Optional<Locale> getSortingLocale()
	{
		// Empty when no sorting index was loaded. It is also empty when the loaded index has no
		// locale, since ofNullable maps a null locale to empty.
		if (stringLiteralSortingIndex == null)
			return Optional.empty();

		return Optional.ofNullable(stringLiteralSortingIndex.getLocale());
	}


	/**
	 * Returns the exclusion set built in initialize: empty when all triples were considered,
	 * otherwise the IDs looked up from the vocabulary.
	 */
	@SuppressWarnings("unused")
	Set<Long> getResourceIds()
	{
		return resourceIds;
	}


	public MatchMode getPropertyManager()
	{
		return propertyManager;
	}


	@SuppressWarnings("unused")
	public RdfClassHierarchy getClassHierarchy()
	{
		return classHierarchy;
	}


	@SuppressWarnings("unused")
	public ClosureIndices getCtcIndicesManager()
	{
		return ctcIndicesManager;
	}


	@SuppressWarnings("unused")
	public PredicateValueIndices getPvIndicesManager()
	{
		return pvIndicesManager;
	}


	@SuppressWarnings("unused")
	public Path getStoragePath()
	{
		return storagePath;
	}


	public ResourceClassIndex getClassRepresentativeIndex()
	{
		return classRepresentativeIndex;
	}


	public CompactDictionary getDictionary()
	{
		return dictionary;
	}


	public Ontology getStorageFiles()
	{
		// Builds a new Ontology on each call from five paths derived from storagePath: the SPO
		// quadruples, the POS and PSO self indices, the compact dictionary and the indexed schema
		// data.
		return Ontology.fromFiles(ExplorationStore.spoQuadruplesFile(storagePath), ExplorationStore.posSelfIndexFile(storagePath),
		                          ExplorationStore.psoSelfIndexFile(storagePath), ExplorationStore.compactDictionaryFile(storagePath),
		                          ExplorationStore.indexedSchemaDataFile(storagePath));
	}


	/**
	 * Null when the three-argument constructor got a thread count of 1 or less and no reset has
	 * run since.
	 */
	public ExecutorService getThreadPool()
	{
		return threadPool;
	}


	@SuppressWarnings("unused")
	public int getThreadCount()
	{
		return threadCount;
	}


	/**
	 * Null when the sorting index file was absent at load time.
	 */
	public LanguageSortingIndex getStringLiteralSortingIndex()
	{
		return stringLiteralSortingIndex;
	}


	public PropertyHierarchy getPropertyHierarchy()
	{
		return propertyHierarchy;
	}


	public RdfsLabelManager getRdfsLabelManager()
	{
		return rdfsLabelManager;
	}


	public SortedResourcesIndex getSortedResourcesIndex()
	{
		return sortedResourcesIndex;
	}


	/**
	 * Null unless a statistics file was loaded during initialize or setStatistics was called.
	 */
	public SemSpectExplorationStats getStatistics()
	{
		return statistics;
	}


	/**
	 * Replaces only the statistics object; the memory statistics returned by
	 * getMemoryConsumptionStats stay as set during initialize.
	 */
	void setStatistics(SemSpectExplorationStats statistics)
	{
		this.statistics = statistics;
	}


	public ContainerIndex getRdfContainerIndex()
	{
		return rdfContainerIndex;
	}


	public CategoryStoreFactory getExplorationObject()
	{
		return explorationObject;
	}


	/**
	 * Holds the memory part of the stored statistics when a stats file existed, and otherwise the
	 * sizes measured while loading.
	 */
	@SuppressWarnings("unused")
	public MemoryConsumptionStats getMemoryConsumptionStats()
	{
		return memoryConsumptionStats;
	}


	/**
	 * Returns the reporter created in the constructor, which terminate and reset also act on.
	 */
	public StatusReporter getPropertyStore()
	{
		return propertyStore;
	}


	public CtcRepresentativeIndex getCtcRepresentativeIndex()
	{
		return ctcRepresentativeIndex;
	}
}
