/*
 * Keeps one class, the center, together with the set of instance ids currently selected for it,
 * and serves views over that set, each computed on first request and cached: reachable categories,
 * connection counts, histograms, highlighting maps, available filters and a sticky details table.
 * Filters and reloads replace the id set through setNodeIds, which clears every cached view in
 * displayTypes; the next getter call then computes that view again from the new ids. Each center
 * also keeps the relations it has created, and after its ids change it recomputes their ids by
 * neighbor lookup, which then spreads through their own relations. State is guarded twice: getters
 * are synchronized and hold the read lock, while methods that swap the id set take the write lock.
 * Most failures, interruption included, reach callers wrapped in IllegalStateException.
 */
package de.cybenix.semspect.store.exploration.traversal;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.hierarchy.AbstractLongSet;
import de.cybenix.hierarchy.EmptyKeyedLongSet;
import de.cybenix.hierarchy.KeyedLongSet;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.PairRole;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.util.CollectionFactory;
import de.cybenix.rdf2.RdfSupport;
import de.cybenix.sharded.ShardedLongSet;
import de.cybenix.rdf.SortDirection;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.ExplorationStore;
import de.cybenix.semspect.store.exploration.StatusReporter;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.exploration.resource.table.ExplorationSession;
import de.cybenix.semspect.store.exploration.resource.table.TableEntry;
import de.cybenix.semspect.store.exploration.setting.edge.EdgeSets;
import de.cybenix.semspect.store.exploration.setting.edge.EdgeSummaries;
import de.cybenix.semspect.store.exploration.histogram.AsyncHistogramComputation;
import de.cybenix.semspect.store.exploration.histogram.HistogramResult;
import de.cybenix.semspect.store.exploration.histogram.NodeMappingResult;
import de.cybenix.semspect.store.exploration.histogram.ReverseCollector;
import de.cybenix.semspect.store.exploration.predecessor.PredecessorComputation;
import de.cybenix.semspect.store.exploration.predecessor.PredecessorResult;
import de.cybenix.semspect.store.exploration.strategy.ExplorationResult;
import de.cybenix.semspect.store.exploration.strategy.ExplorationStatsCollector;
import de.cybenix.semspect.store.exploration.strategy.Neighborhood;
import de.cybenix.semspect.store.exploration.strategy.NonInverseCounter;
import de.cybenix.semspect.store.filter.CategoryConstraint;
import de.cybenix.semspect.store.filter.Constraint;
import de.cybenix.semspect.store.filter.CostEstimator;
import de.cybenix.semspect.store.query.exploration.NeighbourhoodExplorer;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.query.resolution.BaseFilterResolver;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.SubsumptionScope;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.persistence.ExplorationCommand;
import de.cybenix.semspect.store.persistence.IdSets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.eclipse.rdf4j.model.IRI;
import org.jetbrains.annotations.NotNull;

/**
 * Because ReentrantReadWriteLock cannot upgrade a held read lock to the write lock, a thread that
 * holds this object's read lock must not call applyFilter, replaceNodeIds, removeNodeIf, or
 * ensureMutableNodeIds when the ids are a keyed set, or it blocks on itself.
 */
public class CenterExploration {

    /**
     * The views that setNodeIds clears on every change of ids; RELATION_TABLE is not listed, so it
     * is cleared only when a caller passes it to invalidateTypes.
     */
    protected final List<ViewType> displayTypes = List.of(
            ViewType.REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITHOUT_PREDICATES,
            ViewType.REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITH_PREDICATES,
            ViewType.REACHABLE_CATEGORIES_WITHOUT_COUNT,
            ViewType.REACHABLE_CATEGORIES_NUM_RESOURCES,
            ViewType.HISTOGRAMS, ViewType.STICKY_DETAILS, ViewType.HISTOGRAMS_WITH_HIGHLIGHTING_MAPS,
            ViewType.AVAILABLE_FILTERS);
    protected final ExplorationStore exploration;
    protected final ExplorationManager environment;
    /**
     * Read mode covers getters that read or lazily fill nodeIds and the caches; write mode covers
     * replacing or editing nodeIds. A thread holding the write lock may still take the read lock,
     * which applyFilter relies on when it calls getNodeIds.
     */
    protected final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Null means the full instance set of the center class, which getNodeIds looks up in the
     * hierarchy on each call; init replaces a null passed to the constructor with that lookup.
     */
    protected Set<Long> nodeIds;
    protected int depth;
    protected IRI centerIri;
    protected CompactDictionary dictionary;
    protected AbstractHierarchy graph;
    protected ClassNode centerNode;
    protected KeyedLongSet centerNodeInfo;
    protected CtcIndices ctcIndicesManager;
    protected PvIndices pvIndicesManager;
    protected PropertyIndex propertyManager;
    protected BaseFilterResolver resultFactory;
    protected ConnectionFinder accessor;
    protected NeighbourhoodExplorer filterSource;
    protected de.cybenix.semspect.store.exploration.strategy.Exploration connectedCategories;
    protected NonInverseCounter predicateConnections;
    protected ExplorationStatsCollector categoriesWithoutPredicates;
    protected de.cybenix.semspect.store.exploration.strategy.Exploration reachabilityOnly;
    /**
     * This and the caches below (reachableCategories through filterView) hold null until their
     * getter computes them and again after invalidateTypes clears them.
     */
    protected ExplorationResult connectionCountsWithoutPredicates;
    protected List<Neighborhood> reachableCategories;
    protected List<Neighborhood> predicateConnectionList;
    protected List<Neighborhood> reachableWithoutCount;
    /**
     * Mirrors environment.isExtended() as of the last getter that called setInverse; it starts
     * false, so the strategies built in init are the non-inverse ones.
     */
    protected boolean inverse = false;
    /**
     * Filled by createRelation; every later change of this center's ids recomputes the ids of each
     * member through updateRelations.
     */
    protected Set<Exploration> relations;
    protected UserDefinedCategoryManager config;
    protected ExplorationSession stickyDetailsView;
    protected HistogramResult histograms;
    protected NodeMappingResult highlightingMaps;
    protected EdgeSets availableFilters;
    protected EdgeSummaries filterView;
    protected StatusReporter progressTracker;

    /**
     * nodeIds must be assigned before init runs, because init finishes by reading it through
     * getNodeIds.
     */
    public CenterExploration(IRI centerIri, Set<Long> nodeIds, ExplorationManager environment,
            int depth) {
        this.centerIri = centerIri;
        this.environment = environment;
        this.exploration = environment.getStore();
        this.progressTracker = exploration.getSessionManager();
        this.nodeIds = nodeIds;
        this.depth = depth;
        init();
    }

    public IRI getIri() {
        return centerIri;
    }

    /**
     * Counts the cached id set itself, which init has already filled, so no hierarchy lookup
     * happens here.
     */
    public int size() {
        try {
            lock.readLock().lock();
            return nodeIds.size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Resolves the center IRI to its hierarchy node and builds the four exploration strategies
     * with the current inverse flag, which is still false at this point.
     */
    private void init() {
        this.config = environment.getCategoryManager();
        this.dictionary = exploration.getDictionary();
        this.graph = exploration.getClassHierarchy();
        this.ctcIndicesManager = environment.getCtcIndices();
        this.pvIndicesManager = environment.getPvIndices();
        this.propertyManager = environment.getPropertyIndex();
        this.accessor = environment.getExplorationService().getResultCollector();
        this.resultFactory = environment.getExplorationService().getExecutor();
        this.filterSource = environment.getExplorationService().getNeighbourhoodExplorer();
        // The class IRI is looked up with the OBJECT role, while node names elsewhere in this
        // class (focusOn, getSubjectNames) use the SUBJECT role.
        long centerId = dictionary.getId((CharSequence) centerIri.toString(), TripleRole.OBJECT);
        centerNode = graph.getNodesById().get(centerId);
        centerNodeInfo = graph.getNode(centerNode);
        // A new center starts with no relations; createRelation is the only code here that adds to
        // this set.
        relations = new UnifiedSet<>();
        // connectedCategories and reachabilityOnly are built by different factories, one taking
        // the traversal mode and the other the result ordering from the settings; setInverse
        // rebuilds both in the same way.
        connectedCategories =
                de.cybenix.semspect.store.exploration.strategy.Exploration.createForApproach(accessor, inverse, exploration.getStatistics(),
                        environment.getSettings().getTraversalMode(), config);
        categoriesWithoutPredicates = new ExplorationStatsCollector(accessor);
        predicateConnections = new NonInverseCounter(accessor, inverse, config);
        reachabilityOnly = de.cybenix.semspect.store.exploration.strategy.Exploration.createForScope(accessor, inverse,
                exploration.getStatistics(), environment.getSettings().getResultOrdering(),
                config);
        // If the constructor received null, this stores the hierarchy's full node set for the
        // center class, so later getters see a set rather than null.
        nodeIds = getNodeIds();
    }

    /**
     * Warms the caches for the requested views so that later getter calls return at once. Types
     * missing from both switches, such as RELATION_TABLE, are skipped. The read lock stays held
     * until every view is done.
     */
    public void loadTypes(Set<ViewType> types) {
        try {
            lock.readLock().lock();
            // With one worker thread the views are computed in the order the set yields them, on
            // the calling thread.
            if (exploration.getThreadCount() == 1) {
                for (ViewType viewType : types) {
                    switch (viewType) {
                        case HISTOGRAMS:
                            getHistograms();
                            break;
                        case HISTOGRAMS_WITH_HIGHLIGHTING_MAPS:
                            getHighlightingMaps();
                            break;
                        case REACHABLE_CATEGORIES_NUM_RESOURCES:
                            getReachableCategories();
                            break;
                        case REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITH_PREDICATES:
                            getConnectionsWithPredicates();
                            break;
                        case REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITHOUT_PREDICATES:
                            getCategoriesWithoutPredicates();
                            break;
                        case REACHABLE_CATEGORIES_WITHOUT_COUNT:
                            getReachabilityOnly();
                            break;
                        case AVAILABLE_FILTERS:
                            getAvailableFilters();
                            break;
                        // There is no STICKY_DETAILS getter to call here, so the view is filled by
                        // asking for the first page of rows sorted by rdfs:label, which also
                        // builds the session through getStickyDetails.
                        case STICKY_DETAILS:
                            Set<String> toDisplay =
                                    propertyManager.getProperties(getIri().toString(),
                                            SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS,
                                            PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS);
                            findRelated(toDisplay, "http://www.w3.org/2000/01/rdf-schema#label",
                                    SortDirection.ASCENDING, 0, 49);
                            break;
                    }
                }
            } else {
                // With several threads each requested view becomes one pool task; the getters are
                // synchronized on this object, so the tasks take turns on its monitor while the
                // strategies inside may spread work across the pool themselves.
                List<Callable<Object>> tasks = new ArrayList<>();
                for (ViewType viewType : types) {
                    switch (viewType) {
                        case HISTOGRAMS:
                            tasks.add(Executors.callable((Runnable) this::getHistograms));
                            break;
                        case HISTOGRAMS_WITH_HIGHLIGHTING_MAPS:
                            tasks.add(Executors.callable((Runnable) this::getHighlightingMaps));
                            break;
                        case REACHABLE_CATEGORIES_NUM_RESOURCES:
                            tasks.add(Executors.callable((Runnable) this::getReachableCategories));
                            break;
                        case REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITH_PREDICATES:
                            tasks.add(
                                    Executors.callable((Runnable) this::getConnectionsWithPredicates));
                            break;
                        case REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITHOUT_PREDICATES:
                            tasks.add(Executors.callable((Runnable) this::getCategoriesWithoutPredicates));
                            break;
                        case REACHABLE_CATEGORIES_WITHOUT_COUNT:
                            tasks.add(Executors.callable((Runnable) this::getReachabilityOnly));
                            break;
                        case AVAILABLE_FILTERS:
                            tasks.add(Executors.callable((Runnable) this::getAvailableFilters));
                            break;
                        case STICKY_DETAILS:
                            Set<String> toDisplay =
                                    propertyManager.getProperties(getIri().toString(),
                                            SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS,
                                            PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS);
                            // toDisplay is computed on the calling thread before the task is
                            // queued, and the lambda captures it.
                            tasks.add(Executors.callable(
                                    () -> {
                                        findRelated(toDisplay, "http://www.w3.org/2000/01/rdf-schema#label",
                                                SortDirection.ASCENDING, 0, 49);
                                    }));
                            break;
                    }
                }
                try {
                    // invokeAll blocks until every task has finished; an exception thrown inside a
                    // task stays in its Future, which this method does not read.
                    exploration.getThreadPool().invokeAll(tasks);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Only drops cached results without taking a lock; each dropped view is rebuilt by its getter
     * on the next call.
     */
    public void invalidateTypes(Collection<ViewType> types) {
        for (ViewType viewType : types) {
            switch (viewType) {

                case HISTOGRAMS:
                    histograms = null;
                    break;
                case HISTOGRAMS_WITH_HIGHLIGHTING_MAPS:
                    highlightingMaps = null;
                    break;
                case REACHABLE_CATEGORIES_NUM_RESOURCES:
                    reachableCategories = null;
                    break;
                case REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITH_PREDICATES:
                    predicateConnectionList = null;
                    break;
                case REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITHOUT_PREDICATES:
                    connectionCountsWithoutPredicates = null;
                    break;
                case REACHABLE_CATEGORIES_WITHOUT_COUNT:
                    reachableWithoutCount = null;
                    break;
                // The filter view is derived from the available filters, so both are cleared
                // together and the view never outlives its source.
                case AVAILABLE_FILTERS:
                    availableFilters = null;
                    filterView = null;
                    break;
                case STICKY_DETAILS:
                    stickyDetailsView = null;
                    break;
                // Only instances of Exploration carry a relation table histogram; on a plain
                // center this case changes nothing.
                case RELATION_TABLE:
                    if (this instanceof Exploration) {
                        Exploration relation = (Exploration) this;
                        relation.histogram = null;
                    }
                    break;
            }
        }
    }

    /**
     * Lists the categories reachable from the center's ids, computed once and then cached until
     * the ids change or the extended flag flips.
     */
    public synchronized List<Neighborhood> getReachableCategories() {
        // Runs before the cache check, so a change in environment.isExtended() drops this cache
        // first and the result below reflects the new direction.
        setInverse(environment.isExtended());
        try {
            lock.readLock().lock();
            if (reachableCategories == null) {
                progressTracker.setCommand(ExplorationCommand.REACHABLE_CATEGORIES);
                // A complete set lets the strategy work from the class IRI alone; otherwise the
                // ids are passed in, with parallel exploration when the store has more than one
                // thread. For example, with 120 instances and all 120 selected, explore is used;
                // after a filter leaves 80, exploreWith or exploreAsync is used instead.
                if (isComplete()) {
                    reachableCategories = connectedCategories.explore(centerIri.toString());
                } else if (exploration.getThreadCount() > 1) {
                    reachableCategories = connectedCategories.exploreAsync(centerIri.toString(),
                            getNodeIds(), exploration.getThreadPool());
                } else {
                    reachableCategories =
                            connectedCategories.exploreWith(centerIri.toString(), getNodeIds());
                }
                // The progress command is set before the computation and completed after it, and
                // only when the cache is actually filled.
                progressTracker.completeCommand();
            }
            return reachableCategories;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Same three-way choice as getReachableCategories, but it returns counts without predicate
     * breakdown, from a collector whose construction does not take the inverse flag.
     */
    public synchronized ExplorationResult getCategoriesWithoutPredicates() {
        setInverse(environment.isExtended());
        try {
            lock.readLock().lock();
            if (connectionCountsWithoutPredicates == null) {
                progressTracker.setCommand(ExplorationCommand.REACHABLE_CATEGORIES_WITHOUT_PREDICATES);
                if (isComplete()) {
                    connectionCountsWithoutPredicates =
                            categoriesWithoutPredicates.buildSummary(centerIri.toString());
                } else if (exploration.getThreadCount() > 1) {
                    connectionCountsWithoutPredicates = categoriesWithoutPredicates.summarizeParallel(
                            getNodeIds(), centerIri.toString(), exploration.getThreadPool());
                } else {
                    connectionCountsWithoutPredicates =
                            categoriesWithoutPredicates.summarize(getNodeIds(), centerIri.toString());
                }
                progressTracker.completeCommand();
            }
            return connectionCountsWithoutPredicates;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Reachable categories without counts, using the scope-based strategy; complete sets use the
     * class IRI alone, partial ones pass their ids.
     */
    public synchronized List<Neighborhood> getReachabilityOnly() {
        setInverse(environment.isExtended());
        try {
            lock.readLock().lock();
            if (reachableWithoutCount == null) {
                progressTracker.setCommand(ExplorationCommand.REACHABLE_CATEGORIES_REACHABILITY_ONLY);
                if (isComplete()) {
                    reachableWithoutCount = reachabilityOnly.explore(centerIri.toString());
                } else if (exploration.getThreadCount() > 1) {
                    reachableWithoutCount = reachabilityOnly.exploreAsync(centerIri.toString(),
                            getNodeIds(), exploration.getThreadPool());
                } else {
                    reachableWithoutCount =
                            reachabilityOnly.exploreWith(centerIri.toString(), getNodeIds());
                }
                progressTracker.completeCommand();
            }
            return reachableWithoutCount;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Per-predicate connection counts; unlike the other reachability getters it sets no progress
     * command.
     */
    public synchronized List<Neighborhood> getConnectionsWithPredicates() {
        setInverse(environment.isExtended());
        try {
            lock.readLock().lock();
            if (predicateConnectionList == null) {
                if (isComplete()) {
                    predicateConnectionList = predicateConnections.explore(centerIri.toString());
                } else if (exploration.getThreadCount() > 1) {
                    predicateConnectionList = predicateConnections.exploreAsync(centerIri.toString(),
                            getNodeIds(), exploration.getThreadPool());
                } else {
                    predicateConnectionList = predicateConnections.exploreWith(centerIri.toString(), getNodeIds());
                }
            }
            return predicateConnectionList;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Both edge lists are computed from the current ids against the center class and are cached
     * until AVAILABLE_FILTERS is invalidated.
     */
    public synchronized EdgeSets getAvailableFilters() {
        try {
            lock.readLock().lock();
            if (availableFilters == null) {
                availableFilters = new EdgeSets();
                availableFilters.setBackwardEdges(
                        filterSource.outgoingProperties(getNodeIds(), centerIri.toString()));
                availableFilters.setForwardEdges(
                        filterSource.incomingProperties(getNodeIds(), centerIri.toString()));
            }
            return availableFilters;

        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Built from getAvailableFilters, so asking for the view also computes the filters if they are
     * missing; both locks are reentrant for this thread.
     */
    public synchronized EdgeSummaries getFilterView() {
        try {
            lock.readLock().lock();
            if (filterView == null) {
                filterView = new EdgeSummaries(getAvailableFilters());
            }
            return filterView;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Converts every current id to its term through the dictionary, in the iteration order of the
     * id set.
     */
    public List<String> getNodeNames() {
        try {
            lock.readLock().lock();
            return IdSets.toStrings(getNodeIds(), dictionary);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns a set of terms resolved with the SUBJECT role, so duplicate terms collapse, unlike
     * the list from getNodeNames.
     */
    public Set<String> getSubjectNames() {
        try {
            lock.readLock().lock();
            return IdSets.toStringSet(getNodeIds(), TripleRole.SUBJECT, dictionary);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the rdfs:label of each node, or the node's own IRI if it has no label.
     */
    public List<String> getNodeLabels() {
        // The inner try wraps failures in IllegalStateException while the outer finally releases
        // the read lock on every path.
        try {
            try {
                lock.readLock().lock();
                List<String> labels = new ArrayList<String>();
                // One pattern object is reused for all ids: subject and object stay 0 except the
                // subject, which the loop sets to each id, while the predicate is fixed to the
                // rdfs:label id.
                IdTriple pattern =
                        new IdTriple(0, dictionary.getId((CharSequence) "http://www.w3.org/2000/01/rdf-schema#label",
                                TripleRole.PREDICATE), 0);
                // Produces exactly one entry per id, in the id set's iteration order, so the list
                // lines up index by index with getNodeNames.
                for (Long id : getNodeIds()) {
                    pattern.setSubject(id);
                    Iterator<IdTriple> results =
                            pvIndicesManager.queryByString(centerIri.toString(), pattern, null);
                    // When a node has several labels, only the first triple the index returns is
                    // used; for example, two labels on id 17 yield one entry for 17.
                    if (results.hasNext()) {
                        labels.add(dictionary.getTerm(results.next().getObject(), TripleRole.OBJECT).toString());
                    } else {
                        labels.add(dictionary.getTerm(id, TripleRole.SUBJECT).toString());
                    }
                }
                return labels;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Counts over the current ids together with the environment's selected ids; the result is
     * cached until HISTOGRAMS is invalidated.
     */
    public synchronized HistogramResult getHistograms() {
        try {
            lock.readLock().lock();
            if (histograms == null) {
                progressTracker.setCommand(ExplorationCommand.HISTOGRAMS);
                // The parallel path needs the field itself to be a sharded set and more than one
                // thread; a null field, which getNodeIds would expand, always takes the sequential
                // path.
                if (nodeIds instanceof ShardedLongSet && exploration.getThreadCount() > 1) {
                    histograms =
                            new AsyncHistogramComputation(dictionary, environment.getSelectedIds(), getNodeIds(),
                                    exploration.getClassRepresentativeIndex(), graph, config,
                                    exploration.getThreadPool()).collectCounts();
                } else {
                    histograms =
                            new ReverseCollector(dictionary, environment.getSelectedIds(), getNodeIds(),
                                    exploration.getClassRepresentativeIndex(), graph, config).collectCounts();
                }
                progressTracker.completeCommand();
            }
            return histograms;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Always computed sequentially by a ReverseCollector, which returns the mapped objects instead
     * of counts.
     */
    public synchronized NodeMappingResult getHighlightingMaps() {
        try {
            lock.readLock().lock();
            if (highlightingMaps == null) {
                progressTracker.setCommand(ExplorationCommand.HISTOGRAM_HIGHLIGHTING_MAPS);
                highlightingMaps = new ReverseCollector(dictionary, environment.getSelectedIds(), getNodeIds(),
                        exploration.getClassRepresentativeIndex(), graph, config).collectObjects();
                progressTracker.completeCommand();
            }
            return highlightingMaps;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Builds a new center for the same class, narrowed to a single node; it shares this center's
     * environment and depth but starts with no relations and no cached views.
     */
    public CenterExploration focusOn(String name) {
        try {
            lock.readLock().lock();
            long centerId = dictionary.getId((CharSequence) name, TripleRole.SUBJECT);
            // The name is resolved with the SUBJECT role; a name outside the current ids raises
            // IllegalArgumentException, which the catch below rewraps, so callers receive an
            // IllegalStateException with it as the cause.
            if (!getNodeIds().contains(centerId)) {
                throw new IllegalArgumentException("Center does not contain the given IRI.");
            }
            Set<Long> nodeIds = CollectionFactory.newCompactLongSet();
            nodeIds.add(centerId);
            return new CenterExploration(this.centerIri, nodeIds, environment, depth);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Replaces the ids with the hierarchy's node set for the center class, clearing cached views
     * and updating relations through replaceNodeIds.
     */
    public void reload() {
        replaceNodeIds(graph.getNodeByName(centerIri.toString(), dictionary));
    }

    /**
     * Computes the nodes of another class linked to this center's ids, wraps them as a new
     * relation and records it so that later changes to these ids update it.
     */
    public Exploration createRelation(String relationIri, String predicateIri, Direction direction) {
        try {
            lock.readLock().lock();
            IRI otherIri = RdfSupport.VALUE_FACTORY.createIRI(relationIri);
            long predicateId;
            // A null predicate becomes id 0 and is passed on to the predecessor computation like
            // any other predicate id.
            if (predicateIri != null) {
                predicateId = dictionary.getId((CharSequence) predicateIri, TripleRole.PREDICATE);
            } else {
                predicateId = 0;
            }
            // Computed from the requested direction, so OUT with predicate p gives the relation a
            // start edge (p, IN); updateRelation later reads this edge to know which way to look.
            DirectedProperty info = reversedRelationInfo(predicateIri, direction);
            PredecessorResult result;
            Set<Long> fixedSourceSet;
            IRI sourceIri;
            Set<Long> fixedDestinationSet;
            IRI destinationIri;
            PairRole pairRole;
            // For OUT this center is the source and may be restricted to its ids, while the other
            // class is unrestricted and matched in the OBJECT role; IN and BIDIRECTIONAL both take
            // the else branch with the roles swapped.
            if (direction.equals(Direction.OUT)) {
                fixedSourceSet = getNodeIdsOrNull();
                sourceIri = this.centerIri;
                fixedDestinationSet = null;
                destinationIri = otherIri;
                pairRole = PairRole.OBJECT;
            } else {
                // Here the other class is the unrestricted source and this center the destination,
                // matched in the SUBJECT role; the final flag passed to the computation is true
                // only for BIDIRECTIONAL.
                fixedSourceSet = null;
                sourceIri = otherIri;
                fixedDestinationSet = getNodeIdsOrNull();
                destinationIri = this.centerIri;
                pairRole = PairRole.SUBJECT;
            }
            // getNodeIdsOrNull passes null for a complete center, so the computation is not
            // restricted on this side when every instance is selected.
            result =
                    PredecessorComputation.create(environment.getSettings().getExpansionPolicy(), accessor,
                            sourceIri, destinationIri, fixedSourceSet, fixedDestinationSet, pairRole,
                            predicateId, depth, null, null, direction.equals(Direction.BIDIRECTIONAL))
                            .compute();
            Exploration relation;
            // The two constructors take the same data in different argument order; which one runs
            // depends on whether the computation produced an ancestors-by-node map.
            if (result.getAncestorsByNode() != null) {
                relation = new Exploration(this.environment,
                        RdfSupport.VALUE_FACTORY.createIRI(relationIri), this.centerIri, result.getAncestorsByNode(),
                        result.getSourceIds(), result.getAncestorIndex(), info, this.depth, null);
            } else {
                relation = new Exploration(this.environment,
                        RdfSupport.VALUE_FACTORY.createIRI(relationIri), this.centerIri, info, result.getSourceIds(),
                        result.getNodeIds(), result.getAncestorIndex(), this.depth, null);
            }
            // Registered before returning, so the relation is already part of this center's update
            // chain when the caller first sees it.
            relations.add(relation);
            return relation;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * The new relation's start edge points back to this center, so its direction is reversed.
     */
    @NotNull
    private static DirectedProperty reversedRelationInfo(String predicateIri, Direction direction) {
        // BIDIRECTIONAL, and any direction other than OUT or IN, maps to BIDIRECTIONAL.
        Direction reversed = Direction.BIDIRECTIONAL;
        if (direction.equals(Direction.OUT)) {
            reversed = Direction.IN;
        } else if (direction.equals(Direction.IN)) {
            reversed = Direction.OUT;
        }
        return new DirectedProperty(predicateIri, reversed);
    }

    /**
     * Returns the stored set itself, not a copy, so a mutable set returned here can be changed by
     * the caller; when the field is null a fresh hierarchy lookup happens on every call.
     */
    public synchronized Set<Long> getNodeIds() {
        try {
            lock.readLock().lock();
            if (nodeIds == null) {
                return graph.getNodeByName(centerIri.toString(), dictionary);
            } else {
                return nodeIds;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * When the field is null or an AbstractLongSet, it is replaced by a compact copy of the
     * hierarchy's full node set for the center class; the field is assigned directly, so no cached
     * view is cleared.
     */
    public synchronized Set<Long> getMutableNodeIds() {
        try {
            lock.readLock().lock();
            if (nodeIds == null || nodeIds instanceof AbstractLongSet) {
                nodeIds = CollectionFactory.copyCompactLongSet(graph.getNodeByName(centerIri.toString(), dictionary));
                return nodeIds;
            } else {
                return nodeIds;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns null when the ids are the class's full instance set, meaning "no restriction".
     */
    public Set<Long> getNodeIdsOrNull() {
        Set<Long> ids = getNodeIds();
        // The check is by type only, so any KeyedLongSet counts as unrestricted, whatever its
        // size.
        return ids instanceof KeyedLongSet ? null : ids;
    }

    /**
     * Returns the ids, first replacing a keyed set with a compact copy of its current contents;
     * the copy goes through setNodeIds, so cached views are cleared in that case only.
     */
    public synchronized Set<Long> ensureMutableNodeIds() {
        // The type check runs outside the lock, while the synchronized monitor already keeps other
        // synchronized methods from swapping the field meanwhile.
        if (nodeIds instanceof KeyedLongSet) {
            try {
                lock.writeLock().lock();
                ShardedLongSet mutable = CollectionFactory.newCompactLongSet();
                mutable.addAll(nodeIds);
                setNodeIds(mutable);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                lock.writeLock().unlock();
            }
        }
        // The write lock is released before the read lock is taken, so this thread never tries to
        // upgrade.
        try {
            lock.readLock().lock();
            return this.nodeIds;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    public ClassNode getCenterNode() {
        return centerNode;
    }

    /**
     * With one thread relations are updated depth-first, with several all of them at once. Each
     * relation then updates its own relations.
     */
    protected void updateRelations() {
        if (exploration.getThreadCount() > 1) {
            List<Callable<Object>> tasks = new ArrayList<>();
            for (Exploration relation : this.relations) {
                // Each task receives this center and one relation; the relations' own relations
                // are handled after all tasks finish, as below.
                tasks.add(new ExpandTask(this,relation));
            }
            try {
                exploration.getThreadPool().invokeAll(tasks);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // The tasks only recompute the relations, so their own relations follow from here.
            for (Exploration relation : this.relations) {
                relation.updateRelations();
            }
        } else {
            for (Exploration relation : this.relations) {
                updateRelation(relation);
            }
        }
    }

    /**
     * Recomputes one relation's ids from both sides' current ids, then passes the change on to
     * that relation's own relations, which makes the single-thread update depth-first.
     */
    private void updateRelation(Exploration relation) {
        DirectedProperty info = relation.getStartEdge();
        IRI centerIri = this.centerIri;
        IRI relationIri = relation.centerIri;
        // The start edge stores the predicate as an IRI, so it is resolved to its id again on each
        // update.
        long predicateId = dictionary.getId((CharSequence) info.getIri(), TripleRole.PREDICATE);
        Set<Long> newAncestorIds;
        // A start edge of OUT came from an IN or BIDIRECTIONAL creation, so the relation is the
        // source and SUBJECT the role, matching createRelation's else branch; IN or BIDIRECTIONAL
        // edges take the else branch here with the center as source, as in createRelation's OUT
        // branch.
        if (info.getDirection().equals(Direction.OUT)) {
            newAncestorIds =
                    accessor.collectNeighbors(relationIri, centerIri, relation.getNodeIdsOrNull(),
                            getNodeIdsOrNull(), predicateId, PairRole.SUBJECT, false);
        } else {
            newAncestorIds =
                    accessor.collectNeighbors(centerIri, relationIri, getNodeIdsOrNull(),
                            relation.getNodeIdsOrNull(), predicateId, PairRole.OBJECT, info.getDirection().equals(Direction.BIDIRECTIONAL));
        }
        // setNodeIds on the relation clears its cached views, and only then does it update its own
        // relations.
        relation.setNodeIds(newAncestorIds);
        relation.updateRelations();
    }

    /**
     * True if the current ids cover every instance of the center class.
     */
    protected boolean isComplete() {
        try {
            lock.readLock().lock();
            // A null field means the full instance set by definition, so no size comparison is
            // needed.
            if (nodeIds == null) {
                return true;
            } else {
                // Only sizes are compared: with 50 instances in the hierarchy, any 50 selected ids
                // count as complete, and 49 do not.
                return (long) getNodeIds().size() == graph.getNodes()
                        .getOrDefault(centerNode, EmptyKeyedLongSet.emptyInstance()).size();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the live set, so the caller sees relations added later; the read lock covers only
     * the moment of reading the field.
     */
    public Set<Exploration> getRelations() {
        try {
            lock.readLock().lock();
            return relations;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Narrows the ids in place of the old set under both the monitor and the write lock, then
     * updates relations after both are released.
     */
    public void applyFilter(Constraint constraint) {
        synchronized (this) {
            try {
                lock.writeLock().lock();
                // The cost estimate runs against the constraint with the current id count before
                // resolution; its return value is not used here.
                new CostEstimator(pvIndicesManager, ctcIndicesManager, centerIri.toString(),
                        getNodeIds().size()).estimate(constraint);
                // getMutableNodeIds takes the read lock while this thread holds the write lock,
                // which a ReentrantReadWriteLock permits.
                Set<Long> ids = getMutableNodeIds();
                // Parallel resolution needs both more than one thread and a sharded set; every
                // other case resolves sequentially.
                if (exploration.getThreadCount() != 1 && ids instanceof ShardedLongSet) {
                    ShardedLongSet sharded = (ShardedLongSet) ids;
                    setNodeIds(resultFactory.resolveParallel(sharded, centerIri.toString(), constraint,
                            exploration.getThreadPool()));
                } else {
                    setNodeIds(resultFactory.resolveFilter(ids, centerIri.toString(), constraint));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                lock.writeLock().unlock();
            }
        }
        // Runs outside the write lock and the monitor, so relation updates, which read this
        // center's ids, do not wait on them.
        updateRelations();
    }

    /**
     * Keeps the ids that the category constraint accepts with the flag set to true;
     * excludePredicate builds the same constraint with false.
     */
    public void includePredicate(String predicateIri) {
        var constraint = new CategoryConstraint(predicateIri, true);
        applyFilter(constraint);
    }

    public void excludePredicate(String predicateIri) {
        var constraint = new CategoryConstraint(predicateIri, false);
        applyFilter(constraint);
    }

    /**
     * Delegates to the sticky details session, creating it first if needed; the predicates are
     * copied into a new UnifiedSet, so duplicates in the collection collapse.
     */
    public synchronized List<TableEntry> findRelated(Collection<String> predicateIris,
            @Nullable String sortByIri, @Nullable SortDirection direction, int offset, int limit) {
        try {
            lock.readLock().lock();
            return getStickyDetails().fetchRows(new UnifiedSet<>(predicateIris), sortByIri,
                    direction, offset, limit);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Builds the session once, with the properties of the center class and its descendants plus
     * the class's own properties, and keeps it until STICKY_DETAILS is invalidated.
     */
    public synchronized ExplorationSession getStickyDetails() {
        try {
            lock.readLock().lock();
            if (this.stickyDetailsView == null) {
                Set<String> toDisplay =
                        propertyManager.getProperties(this.centerIri.toString(),
                                SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS,
                                PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS);
                // Adds to the set returned by getProperties, so that set is changed in place
                // before it goes into the session.
                toDisplay.addAll(propertyManager.getOwnProperties(this.centerIri.toString(),
                        PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS));
                // The two callbacks let the session itself set and complete the STICKY_DETAILS
                // progress command around its own work.
                this.stickyDetailsView = new ExplorationSession(
                        environment.getSettings().getLabelPolicy(), this,
                        this.dictionary, this.exploration.getClassRepresentativeIndex(),
                        this.resultFactory, this.accessor, this.exploration.getStringLiteralSortingIndex(),
                        this.exploration.getSortedResourcesIndex(),
                        this.exploration.getRdfCollectionIndex(),
                        this.graph, toDisplay, environment.getLanguageFilter(),
                        () -> progressTracker.setCommand(ExplorationCommand.STICKY_DETAILS),
                        () -> progressTracker.completeCommand());
            }
            return this.stickyDetailsView;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Swaps in a new id set under the write lock, then updates relations after the lock is
     * released, as applyFilter does.
     */
    protected synchronized void replaceNodeIds(Set<Long> replacement) {
        try {
            lock.writeLock().lock();
            setNodeIds(replacement);
            if (this.stickyDetailsView != null) {
                this.stickyDetailsView = null;
            }
            if (this.reachableCategories != null) {
                this.reachableCategories = null;
            }
            if (this.histograms != null) {
                this.histograms = null;
            }
            if (this.highlightingMaps != null) {
                this.highlightingMaps = null;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.writeLock().unlock();
        }
        updateRelations();
    }

    /**
     * Takes no lock itself; replaceNodeIds, ensureMutableNodeIds and applyFilter call it while
     * holding the write lock.
     */
    protected void setNodeIds(Set<Long> replacement) {
        this.nodeIds = replacement;
        invalidateTypes(displayTypes);
    }

    /**
     * The copy has the same class, environment and depth and a compact copy of the current ids,
     * but no relations and no cached views.
     */
    public CenterExploration copy() {
        try {
            lock.readLock().lock();
            return new CenterExploration(this.centerIri,
                    CollectionFactory.copyCompactLongSet(this.getNodeIds()), this.environment, this.depth);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Exposes the same lock instance, so code using it shares the upgrade rule stated on the
     * class.
     */
    protected ReentrantReadWriteLock getLock() {
        return lock;
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    /**
     * Removes matching ids from the set in place under the write lock; the removal does not go
     * through setNodeIds.
     */
    void removeNodeIf(Predicate<Long> filter) {
        // Called before taking the write lock; a keyed set is replaced by a compact copy first, so
        // removeIf never runs on the keyed set itself.
        Set<Long> ids = ensureMutableNodeIds();
        try {
            lock.writeLock().lock();
            ids.removeIf(filter);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Rebuilds the exploration strategies and drops their cached results when the direction changes.
     */
    private void setInverse(boolean inverse) {
        // With no change in direction nothing happens, so repeated getter calls keep their caches.
        if (this.inverse != inverse) {
            this.inverse = inverse;
            this.connectedCategories =
                    de.cybenix.semspect.store.exploration.strategy.Exploration.createForApproach(this.accessor, this.inverse,
                            this.exploration.getStatistics(),
                            this.environment.getSettings().getTraversalMode(),
                            this.config);
            this.predicateConnections =
                    new NonInverseCounter(this.accessor, inverse, this.config);
            // This collector takes no direction, yet it is still rebuilt and its cached summary
            // dropped along with the others.
            this.categoriesWithoutPredicates = new ExplorationStatsCollector(this.accessor);
            this.reachabilityOnly = de.cybenix.semspect.store.exploration.strategy.Exploration.createForScope(this.accessor, this.inverse
                    , this.exploration.getStatistics(),
                    this.environment.getSettings().getResultOrdering(), this.config);
            // Only the four reachability caches are cleared; histograms, filters and sticky
            // details stay cached, since none of them uses the inverse flag.
            this.connectionCountsWithoutPredicates = null;
            this.reachableCategories = null;
            this.predicateConnectionList = null;
            this.reachableWithoutCount = null;
        }
    }
}
