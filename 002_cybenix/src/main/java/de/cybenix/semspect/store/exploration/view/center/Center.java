/*
 * Keeps the node set of one class IRI in an exploration, together with result sections derived
 * from it and cached on first request: histograms, highlighting maps, several reachable-category
 * lists, available filters and a sticky details table. Each getter fills its own field under the
 * read lock only while that field is null. Node changes take the write lock, replace the set
 * through setNodes, which clears the default sections, and then call updateRelations. Relations
 * added through addRelation live in a concurrent set, and each update also runs the relation's own
 * updateRelations, so whole chains refresh. Work runs inline or on the shared thread pool,
 * depending on the context's thread count.
 */
package de.cybenix.semspect.store.exploration.view.center;

import de.cybenix.closure.model.ClassNode;
import de.cybenix.closure.model.PredicateScope;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.core.hierarchy.ClassHierarchy;
import de.cybenix.core.hierarchy.InstanceSet;
import de.cybenix.core.hierarchy.InstanceSetView;
import de.cybenix.core.hierarchy.InstanceSets;
import de.cybenix.core.rdf.triple.Triple2;
import de.cybenix.core.rdf.triple.TripleComponent;
import de.cybenix.core.rdf.triple.TripleEndpoint;
import de.cybenix.core.util.LongSets;
import de.cybenix.shardedset.ShardedLongSet;
import de.cybenix.rdf.RdfSupport;
import de.cybenix.core.util.sort.SortOrder;
import de.cybenix.semspect.store.persistence.IriStrings;
import de.cybenix.semspect.store.persistence.UserAction;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.SemSpectExploration;
import de.cybenix.semspect.store.exploration.StatusReporter;
import de.cybenix.semspect.store.exploration.categories.CategoryStore;
import de.cybenix.semspect.store.exploration.view.filter.AvailableFilters;
import de.cybenix.semspect.store.exploration.view.filter.FilterSelection;
import de.cybenix.semspect.store.exploration.view.histogram.ExtendedHistogramBuilder;
import de.cybenix.semspect.store.exploration.view.histogram.HighlightingMaps;
import de.cybenix.semspect.store.exploration.view.histogram.Histogram;
import de.cybenix.semspect.store.exploration.view.histogram.HistogramBuilder;
import de.cybenix.semspect.store.exploration.view.reachability.CategoryEntry;
import de.cybenix.semspect.store.exploration.view.reachability.ConnectionCounter;
import de.cybenix.semspect.store.exploration.view.reachability.ReachableCategoriesFinder;
import de.cybenix.semspect.store.exploration.view.reachability.ReachableNodes;
import de.cybenix.semspect.store.exploration.view.reachability.WithoutPredicatesFinder;
import de.cybenix.semspect.store.exploration.view.relation.RelationFinder;
import de.cybenix.semspect.store.exploration.view.relation.RelationResult;
import de.cybenix.semspect.store.exploration.table.CachedTableBuilder;
import de.cybenix.semspect.store.exploration.table.TableEntry;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.property.IndexScope;
import de.cybenix.semspect.store.indices.property.MatchMode;
import de.cybenix.semspect.store.indices.property.PredicateValueIndices;
import de.cybenix.semspect.store.query.change.Change;
import de.cybenix.semspect.store.query.change.ChangeRecorder;
import de.cybenix.semspect.store.query.change.StatementUpdate;
import de.cybenix.semspect.store.query.evaluation.ResourceRelations;
import de.cybenix.semspect.store.path.strategy.FilterResolver;
import de.cybenix.semspect.store.path.search.PathSearcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.eclipse.rdf4j.model.IRI;
import org.jetbrains.annotations.NotNull;

public class Center {

    /**
     * Sections cleared by setNodes whenever the node set is replaced; RELATION_TABLE is not among
     * them, so a relation table survives a node swap unless it is invalidated explicitly.
     */
    protected final List<Section> defaultSections = List.of(Section.REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITHOUT_PREDICATES, Section.REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITH_PREDICATES, Section.REACHABLE_CATEGORIES_WITHOUT_COUNT, Section.REACHABLE_CATEGORIES_NUM_RESOURCES, Section.HISTOGRAMS, Section.STICKY_DETAILS, Section.HISTOGRAMS_WITH_HIGHLIGHTING_MAPS, Section.AVAILABLE_FILTERS);
    protected final SemSpectExploration context;
    protected final ExplorationManager exploration;
    /**
     * Guards the node set and every cached section; read-lock holders may fill empty caches side
     * by side, while node replacement needs the write lock.
     */
    protected final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * May hold a hierarchy-owned InstanceSet or InstanceSetView, or a ShardedLongSet built here;
     * its runtime type selects the parallel code paths and getEditableNodes' answer. A null value
     * is resolved through the hierarchy on each getNodes call.
     */
    protected Set<Long> nodes;
    /**
     * Passed unchanged to RelationFinder, to every Relation created here and to the Centers made
     * by focusOn and copy.
     */
    protected int depth;
    protected IRI iri;
    protected CompactDictionary dictionary;
    protected ClassHierarchy graph;
    protected ClassNode centerVertex;
    protected InstanceSet centerEdges;
    protected ClosureIndices ctcIndicesManager;
    protected PredicateValueIndices pvIndicesManager;
    protected MatchMode propertyManager;
    protected FilterResolver resultMerger;
    protected PathSearcher reachabilityData;
    protected ResourceRelations labelSource;
    protected ReachableCategoriesFinder categoryFinder;
    protected ConnectionCounter connectionCounter;
    protected WithoutPredicatesFinder withoutPredicatesFinder;
    protected ReachableCategoriesFinder reachabilityOnlyFinder;
    protected ReachableNodes withoutPredicatesNodes;
    protected List<CategoryEntry> reachableCategories;
    protected List<CategoryEntry> connectionsWithPredicates;
    protected List<CategoryEntry> reachabilityOnly;
    /**
     * Follows the exploration's debug mode; setUseInferred compares against it and rebuilds the
     * finders only when it flips.
     */
    protected boolean useInferred = false;
    /**
     * A concurrent key set because addRelation adds to it while holding only the shared read lock,
     * so several threads may add at once.
     */
    protected Set<Relation> relations;
    protected CategoryStore searchConfig;
    protected CachedTableBuilder stickyDetails;
    protected Histogram histogram;
    protected HighlightingMaps highlightingMaps;
    protected AvailableFilters availableFilters;
    protected FilterSelection filterSelection;
    protected StatusReporter progressTracker;

    /**
     * Any extra state, such as the hierarchy node for the IRI and the finders, is resolved by init
     * before the constructor returns.
     */
    public Center(IRI iri, Set<Long> nodes, ExplorationManager exploration, int depth) {
        this.iri = iri;
        this.exploration = exploration;
        this.context = exploration.getStore();
        this.progressTracker = context.getPropertyStore();
        this.nodes = nodes;
        this.depth = depth;

        init();
    }

    public IRI getIri() {
        return iri;
    }

    /**
     * Reads the field directly instead of going through getNodes; by then init has already
     * replaced a null argument with the hierarchy lookup.
     */
    public int size() {
        try {
            lock.readLock().lock();
            return nodes.size();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Order matters here: dictionary and graph must be set before the IRI lookup, reachabilityData
     * before the finders, and all of them before the final getNodes call.
     */
    private void init() {
        searchConfig = exploration.getCustomCategoryStore();

        dictionary = context.getDictionary();
        graph = context.getClassHierarchy();

        ctcIndicesManager = exploration.getRdfClassIndex();
        pvIndicesManager = exploration.getClassLabelIndex();
        propertyManager = exploration.getClassRepresentativeIndex();

        reachabilityData = exploration.getPathEvaluator().getSearcher();
        resultMerger = exploration.getPathEvaluator().getFilterResolver();
        labelSource = exploration.getPathEvaluator().getResourceRelations();

        // The class IRI is resolved in the dictionary's object id space, and that id keys the
        // hierarchy's node map on the next line.
        long centerId = dictionary.lookupId(iri.toString(), TripleComponent.OBJECT);

        centerVertex = (ClassNode) graph.getNodeMap().get(centerId);
        centerEdges = graph.getEdges(centerVertex);
        relations = ConcurrentHashMap.newKeySet();

        // Both category finders are built with identical settings but draw on different caches,
        // category versus reachability, so their results are stored apart.
        categoryFinder = ReachableCategoriesFinder.create(reachabilityData, useInferred, context.getStatistics(), exploration.getCache()
                .getCategoryCache(), searchConfig);
        withoutPredicatesFinder = new WithoutPredicatesFinder(reachabilityData);
        connectionCounter = new ConnectionCounter(reachabilityData, useInferred, searchConfig);
        reachabilityOnlyFinder = ReachableCategoriesFinder.create(reachabilityData, useInferred, context.getStatistics(), exploration.getCache()
                .getReachabilityCache(), searchConfig);

        // Replaces a null argument with the nodes the hierarchy finds for this IRI; a non-null set
        // passes through unchanged.
        nodes = getNodes();
    }

    /**
     * Fills the requested sections. The read lock is released while parallel tasks run, since each
     * task takes it itself. Sections with no case here, such as RELATION_TABLE, are skipped.
     */
    public void computeSections(Set<Section> sections) {
        try {
            lock.readLock().lock();
            // With one thread, each getter runs in the caller's thread and reacquires the read
            // lock reentrantly on top of the one held here.
            if (context.getThreadCount() == 1) {
                for (Section section : sections) {
                    switch (section) {
                        case HISTOGRAMS -> getHistogram();
                        case HISTOGRAMS_WITH_HIGHLIGHTING_MAPS -> getHighlightingMaps();
                        case REACHABLE_CATEGORIES_NUM_RESOURCES -> getReachableCategories();
                        case REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITH_PREDICATES -> getConnectionsWithPredicates();
                        case REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITHOUT_PREDICATES -> getReachableWithoutPredicates();
                        case REACHABLE_CATEGORIES_WITHOUT_COUNT -> getReachabilityOnly();
                        case AVAILABLE_FILTERS -> getAvailableFilters();
                        case STICKY_DETAILS -> {
                            // The property set is resolved in the calling thread. In the parallel
                            // branch the task only captures it, so every task sees one fixed set.
                            // The default window is entries 0 to 49, sorted ascending by
                            // rdfs:label.
                            Set<String> properties = propertyManager.findProperties(getIri().toString(), IndexScope.OF_GIVEN_AND_ALL_DESCENDANTS, PredicateScope.EQUIVALENT_AND_ANCESTOR_PREDS);
                            String predicate = "http://www.w3.org/2000/01/rdf-schema#label";
                            getStickyDetails(properties, predicate, SortOrder.ASCENDING, 0, 49);
                        }
                    }
                }
            } else {
                List<Callable<Object>> tasks = new ArrayList<>();

                for (Section section : sections) {
                    switch (section) {
                        // The casts to Runnable pick the Runnable overload of Executors.callable,
                        // so each task returns null and the getter's own return value is dropped;
                        // the result lives on in the cached field.
                        case HISTOGRAMS -> tasks.add(Executors.callable((Runnable) this::getHistogram));
                        case HISTOGRAMS_WITH_HIGHLIGHTING_MAPS -> tasks.add(Executors.callable((Runnable) this::getHighlightingMaps));
                        case REACHABLE_CATEGORIES_NUM_RESOURCES -> tasks.add(Executors.callable((Runnable) this::getReachableCategories));
                        case REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITH_PREDICATES -> tasks.add(Executors.callable((Runnable) this::getConnectionsWithPredicates));
                        case REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITHOUT_PREDICATES -> tasks.add(Executors.callable((Runnable) this::getReachableWithoutPredicates));
                        case REACHABLE_CATEGORIES_WITHOUT_COUNT -> tasks.add(Executors.callable((Runnable) this::getReachabilityOnly));
                        case AVAILABLE_FILTERS -> tasks.add(Executors.callable((Runnable) this::getAvailableFilters));
                        case STICKY_DETAILS -> {
                            Set<String> properties = propertyManager.findProperties(getIri().toString(), IndexScope.OF_GIVEN_AND_ALL_DESCENDANTS, PredicateScope.EQUIVALENT_AND_ANCESTOR_PREDS);
                            String predicate = "http://www.w3.org/2000/01/rdf-schema#label";
                            tasks.add(Executors.callable(() -> {
                                getStickyDetails(properties, predicate, SortOrder.ASCENDING, 0, 49);
                            }));
                        }
                    }
                }
                lock.readLock().unlock();
                try {
                    // invokeAll blocks until every task has finished. Exceptions thrown inside a
                    // task stay in its Future, which is not read here, so only interruption
                    // reaches this method's caller.
                    context.getThreadPool()
                            .invokeAll(tasks);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                } finally {
                    // Takes the read lock back so that the outer finally's unlock stays balanced
                    // with the lock taken at the top.
                    lock.readLock().lock();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Nulls the chosen cache fields so the next getter call recomputes them. It takes no lock
     * itself; setNodes calls it while the write lock is held. filterSelection has no section and
     * is never cleared here.
     */
    public void invalidateSections(Collection<Section> sections) {
        for (Section section : sections) {
            switch (section) {
                case HISTOGRAMS -> histogram = null;
                case HISTOGRAMS_WITH_HIGHLIGHTING_MAPS -> highlightingMaps = null;
                case REACHABLE_CATEGORIES_NUM_RESOURCES -> reachableCategories = null;
                case REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITH_PREDICATES -> connectionsWithPredicates = null;
                // This section's cache is the ReachableNodes field, not a CategoryEntry list.
                case REACHABLE_CATEGORIES_NUM_CONNECTIONS_WITHOUT_PREDICATES -> withoutPredicatesNodes = null;
                case REACHABLE_CATEGORIES_WITHOUT_COUNT -> reachabilityOnly = null;
                case AVAILABLE_FILTERS -> availableFilters = null;
                case STICKY_DETAILS -> stickyDetails = null;
                case RELATION_TABLE -> {
                    // Only a center that is itself a Relation has a relation table to clear; for a
                    // plain Center this case does nothing.
                    if (this instanceof Relation) {
                        ((Relation) this).relationTable = null;
                    }
                }
            }
        }
    }

    public List<CategoryEntry> getReachableCategories() {
        // Called before the lock is taken. If the debug mode has flipped, this rebuilds the
        // finders and nulls all four reachability caches, so the check below recomputes.
        setUseInferred(exploration.getDebugMode());
        try {
            lock.readLock().lock();
            if (reachableCategories == null) {
                progressTracker.start(UserAction.REACHABLE_CATEGORIES);
                // When this center holds all of the class's instances, the finder works from the
                // IRI alone. Otherwise it is given the node set, on the pool when more than one
                // thread is configured.
                if (isFullyLoaded()) {
                    reachableCategories = categoryFinder.findAll(iri.toString());
                } else {
                    if (context.getThreadCount() > 1) {
                        reachableCategories = categoryFinder.findParallel(iri.toString(),
                                getNodes(),
                                context.getThreadPool());
                    } else {
                        reachableCategories = categoryFinder.findSequential(iri.toString(),
                                getNodes());
                    }
                }
                // start and finish bracket only real computation; a cache hit reports no progress.
                progressTracker.finish();
            }
            return reachableCategories;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Follows the same cache-then-strategy pattern as getReachableCategories. Note that this
     * finder takes the node set before the IRI in its parallel and sequential calls.
     */
    public ReachableNodes getReachableWithoutPredicates() {
        setUseInferred(exploration.getDebugMode());
        try {
            lock.readLock().lock();
            if (withoutPredicatesNodes == null) {
                progressTracker.start(UserAction.REACHABLE_CATEGORIES_WITHOUT_PREDICATES);
                if (isFullyLoaded()) {
                    withoutPredicatesNodes = withoutPredicatesFinder.findAll(iri.toString());
                } else {
                    if (context.getThreadCount() > 1) {
                        withoutPredicatesNodes =
                                withoutPredicatesFinder.findParallel(getNodes(), iri.toString(), context.getThreadPool());
                    } else {
                        withoutPredicatesNodes =
                                withoutPredicatesFinder.findSequential(getNodes(), iri.toString());
                    }
                }
                progressTracker.finish();
            }
            return withoutPredicatesNodes;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Same pattern again, backed by the finder tied to the reachability cache, so its results stay
     * apart from getReachableCategories even for the same IRI and nodes.
     */
    public List<CategoryEntry> getReachabilityOnly() {
        setUseInferred(exploration.getDebugMode());
        try {
            lock.readLock().lock();
            if (reachabilityOnly == null) {
                progressTracker.start(UserAction.REACHABLE_CATEGORIES_REACHABILITY_ONLY);
                if (isFullyLoaded()) {
                    reachabilityOnly = reachabilityOnlyFinder.findAll(iri.toString());
                } else {
                    if (context.getThreadCount() > 1) {
                        reachabilityOnly =
                                reachabilityOnlyFinder.findParallel(iri.toString(), getNodes(), context.getThreadPool());
                    } else {
                        reachabilityOnly =
                                reachabilityOnlyFinder.findSequential(iri.toString(), getNodes());
                    }
                }
                progressTracker.finish();
            }
            return reachabilityOnly;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Same strategy choice as the other reachability getters, but no progress is reported.
     */
    public List<CategoryEntry> getConnectionsWithPredicates() {
        setUseInferred(exploration.getDebugMode());
        try {
            lock.readLock().lock();
            if (connectionsWithPredicates == null) {
                if (isFullyLoaded()) {
                    connectionsWithPredicates = connectionCounter.findAll(iri.toString());
                } else {
                    if (context.getThreadCount() > 1) {
                        connectionsWithPredicates = connectionCounter
                                .findParallel(iri.toString(), getNodes(), context.getThreadPool());
                    } else {
                        connectionsWithPredicates = connectionCounter.findSequential(iri.toString(), getNodes());
                    }
                }
            }
            return connectionsWithPredicates;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Both link directions are computed from the same node set and IRI and stored in a single
     * AvailableFilters object.
     */
    public AvailableFilters getAvailableFilters() {
        try {
            lock.readLock().lock();
            if (availableFilters == null) {
                availableFilters = new AvailableFilters();
                availableFilters.setOutgoing(labelSource.getOutgoingLinks(getNodes(), iri.toString()));
                availableFilters.setIncoming(labelSource.getIncomingLinks(getNodes(), iri.toString()));
            }

            return availableFilters;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Built once from the available filters, which are computed first if needed. Later node
     * changes leave this selection in place, since no section clears it.
     */
    public FilterSelection getFilterSelection() {
        try {
            lock.readLock().lock();
            if (filterSelection == null) {
                filterSelection = new FilterSelection(getAvailableFilters());
            }
            return filterSelection;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Gives one string per node, in the node set's iteration order.
     */
    public List<String> getNodeIris() {
        try {
            lock.readLock().lock();
            return IriStrings.toStrings(getNodes(), dictionary);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Unlike getNodeIris, this resolves ids in the subject space and returns a Set, so equal
     * strings collapse.
     */
    public Set<String> getSubjectIris() {
        try {
            lock.readLock().lock();
            return IriStrings.toStrings(getNodes(), TripleComponent.SUBJECT, dictionary);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Yields one label per node in iteration order: the first rdfs:label value the index returns
     * for this class. A node with no label falls back to its own IRI, and a node with two labels
     * gets only the first.
     */
    public List<String> getNodeLabels() {
        try {
            lock.readLock().lock();
            List<String> labels = new ArrayList<>();
            // A single scope triple is reused: each node id is written into its subject slot before
            // the index lookup, and the iterator is read before the next overwrite.
            Triple2 scope = new Triple2(0L, dictionary.lookupId("http://www.w3.org/2000/01/rdf-schema#label", TripleComponent.PREDICATE), 0L);
            // A single scope triple is reused; each node id goes into its subject slot before the
            // lookup, and the iterator is read before the next overwrite.
            for (Long node : getNodes()) {
                scope.setSubject(node);
                Iterator<Triple2> values = pvIndicesManager.iterate(iri.toString(), scope, null);
                if (values.hasNext()) {
                    labels.add(dictionary.lookupString(values.next()
                                    .getObject(), TripleComponent.OBJECT)
                            .toString());
                } else {
                    labels.add(dictionary.lookupString(node, TripleComponent.SUBJECT)
                            .toString());
                }
            }

            return labels;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    public Histogram getHistogram() {
        try {
            lock.readLock().lock();
            if (histogram == null) {
                progressTracker.start(UserAction.HISTOGRAMS);
                // The parallel builder is used only when the node field is a ShardedLongSet and
                // more than one thread is configured. Hierarchy-owned sets always take the
                // sequential builder.
                if (nodes instanceof ShardedLongSet && context.getThreadCount() > 1) {
                    histogram = new ExtendedHistogramBuilder(dictionary, exploration.getIndividuals(), getNodes(), context
                            .getClassRepresentativeIndex(), graph, searchConfig, context.getThreadPool()).build();
                } else {
                    histogram = new HistogramBuilder(dictionary, exploration.getIndividuals(), getNodes(), context
                            .getClassRepresentativeIndex(), graph, searchConfig).build();
                }
                progressTracker.finish();
            }
            return histogram;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Highlighting maps are always built by the sequential builder, whatever the thread count or
     * set type.
     */
    public HighlightingMaps getHighlightingMaps() {
        try {
            lock.readLock().lock();
            if (highlightingMaps == null) {
                progressTracker.start(UserAction.HISTOGRAM_HIGHLIGHTING_MAPS);
                highlightingMaps = new HistogramBuilder(dictionary, exploration.getIndividuals(), getNodes(), context
                        .getClassRepresentativeIndex(), graph, searchConfig).buildHighlighting();
                progressTracker.finish();
            }
            return highlightingMaps;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Builds a new Center over one individual of this class. It shares IRI, exploration and depth,
     * but its caches and relations start empty.
     */
    public Center focusOn(String iri) {
        try {
            lock.readLock().lock();
            // The individual is resolved in the subject id space, matching how node ids are
            // stored.
            long individualId = dictionary.lookupId(iri, TripleComponent.SUBJECT);
            if (!getNodes().contains(individualId)) {
                // The catch below wraps this IllegalArgumentException, so callers receive an
                // IllegalStateException carrying it as cause.
                throw new IllegalArgumentException("Center does not contain the given IRI.");
            }
            Set<Long> focus = LongSets.newShardedSet();
            focus.add(individualId);

            return new Center(this.iri, focus, exploration, depth);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Rereads the class's nodes from the hierarchy. replaceNodes then drops the cached sections
     * and refreshes every relation.
     */
    public void refresh() {
        replaceNodes(graph.findNodes(iri.toString(), dictionary));
    }

    /**
     * Finds the nodes of the class iri linked to this center through predicate and registers them
     * as a new Relation. The direction decides which side is the start of the search.
     */
    public Relation addRelation(String iri, String predicate, Direction2 direction) {
        try {
            lock.readLock().lock();
            IRI relationIri = RdfSupport.VALUE_FACTORY.createIRI(iri);

            long predicateId;
            if (predicate != null) {
                predicateId = dictionary.lookupId(predicate, TripleComponent.PREDICATE);
            } else {
                // Without a predicate the finder receives id 0, the same value updateRelation uses
                // when a spec has no predicate.
                predicateId = 0L;
            }

            Relation relation;
            RelationSpec relationSpec = createRelationSpec(predicate, direction);
            IRI startCenter;
            Set<Long> targets;
            IRI aim;
            Set<Long> startCollection;
            TripleEndpoint specificEndpoint;
            // OUT: this center's nodes are the start collection and the other class is the aim,
            // with the object endpoint. IN and BIDIRECTIONAL swap the roles: this center's nodes
            // become the targets and the subject endpoint is used.
            if (direction.equals(Direction2.OUT)) {
                startCenter = this.iri;
                // getEditableNodes yields null for a hierarchy-owned InstanceSet, so in that case
                // the finder gets no explicit node collection.
                startCollection = getEditableNodes();
                aim = relationIri;
                targets = null;
                specificEndpoint = TripleEndpoint.OBJECT;
            } else {
                startCenter = relationIri;
                targets = getEditableNodes();
                aim = this.iri;
                startCollection = null;
                specificEndpoint = TripleEndpoint.SUBJECT;
            }
            RelationResult computed = RelationFinder.find(exploration.getCache()
                            .getRelationCache(),
                    reachabilityData,
                    startCenter,
                    aim,
                    startCollection,
                    targets,
                    specificEndpoint,
                    predicateId,
                    depth,
                    null,
                    null,
                    direction.equals(Direction2.BIDIRECTIONAL)).compute();
            // With alternatives present, the relation is built from alternatives, matches and
            // stats; otherwise from matches and remaining. The two constructors also take the spec
            // at different argument positions.
            if (computed.getAlternatives() != null) {
                relation = new Relation(exploration,
                        RdfSupport.VALUE_FACTORY.createIRI(iri),
                        this.iri,
                        computed.getAlternatives(),
                        computed.getMatches(),
                        computed.getStats(),
                        relationSpec,
                        depth,
                        null);
            } else {
                relation = new Relation(exploration,
                        RdfSupport.VALUE_FACTORY.createIRI(iri),
                        this.iri,
                        relationSpec,
                        computed.getMatches(),
                        computed.getRemaining(),
                        computed.getStats(),
                        depth,
                        null);
            }
            // Registering the relation lets later node changes reach it through updateRelations.
            relations.add(relation);

            return relation;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * The spec records the direction from the relation back toward this center. Example: a
     * relation added with OUT gets a spec of IN; BIDIRECTIONAL stays BIDIRECTIONAL.
     */
    @NotNull
    private static RelationSpec createRelationSpec(String predicate, Direction2 direction) {
        Direction2 invertedDirection = Direction2.BIDIRECTIONAL;
        if (direction.equals(Direction2.OUT)) {
            invertedDirection = Direction2.IN;
        } else if (direction.equals(Direction2.IN)) {
            invertedDirection = Direction2.OUT;
        }

        return new RelationSpec(predicate, invertedDirection);
    }

    /**
     * Synchronized and read-locked. A null field is answered with a fresh hierarchy lookup on
     * every call, and the result is not stored here.
     */
    public synchronized Set<Long> getNodes() {
        try {
            lock.readLock().lock();
            if (nodes == null) {
                return graph.findNodes(iri.toString(), dictionary);
            }
            return nodes;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Replaces a null field or a hierarchy view with the result of LongSets.copy over a fresh
     * lookup, and stores it. Any other set is returned as is. applyChange calls it while holding
     * the write lock, and a write-lock holder may also take the read lock.
     */
    public synchronized Set<Long> loadNodes() {
        try {
            lock.readLock().lock();
            if (nodes == null || nodes instanceof InstanceSetView) {
                nodes = LongSets.copy(graph.findNodes(iri.toString(),
                        dictionary));
                return nodes;
            } else {
                return nodes;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Null signals that the nodes are a hierarchy-owned InstanceSet; any other set is handed out
     * directly.
     */
    public Set<Long> getEditableNodes() {
        Set<Long> nodes = getNodes();
        if (nodes instanceof InstanceSet) {
            nodes = null;
        }
        return nodes;
    }

    /**
     * Turns a hierarchy InstanceSet into a ShardedLongSet under the write lock. Going through
     * setNodes also clears the default sections. The set is then returned under the read lock.
     */
    public Set<Long> ensureMutableNodes() {
        if (nodes instanceof InstanceSet) {
            try {
                lock.writeLock().lock();
                ShardedLongSet shardedLongSet = LongSets.newShardedSet();
                shardedLongSet.addAll(nodes);
                setNodes(shardedLongSet);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                lock.writeLock().unlock();
            }
        }
        try {
            lock.readLock().lock();
            return nodes;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    public ClassNode getCenterVertex() {
        return centerVertex;
    }

    /**
     * One UpdateTask per relation goes to the pool, and invokeAll waits for all of them. With one
     * thread, relations are updated in the caller's thread. Either way each update recurses into
     * that relation's own relations.
     */
    protected void updateRelations() {
        if (context.getThreadCount() > 1) {
            List<UpdateTask> tasks = new ArrayList<>();
            for (Relation relation : relations) {
                tasks.add(new UpdateTask(this, relation));
            }
            try {
                context.getThreadPool()
                        .invokeAll(tasks);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } else {
            for (Relation relation : relations) {
                updateRelation(relation);
            }
        }
    }

    /**
     * Recomputes one relation's nodes from this center's current nodes. A spec of OUT searches
     * from the relation's class toward this center with the subject endpoint; any other spec
     * searches from this center toward the relation with the object endpoint.
     */
    private void updateRelation(Relation relation) {
        RelationSpec spec = relation.getSpec();
        IRI outgoingIri = iri;
        IRI incomingIri = relation.iri;
        long predicateId = spec.getPredicate() != null ? dictionary.lookupId(spec.getPredicate(), TripleComponent.PREDICATE) : 0L;
        Set<Long> relationTargets;
        if (spec.getDirection()
                .equals(Direction2.OUT)) {
            relationTargets = reachabilityData.collectTargets(incomingIri,
                    outgoingIri,
                    relation.getEditableNodes(),
                    getEditableNodes(),
                    predicateId,
                    TripleEndpoint.SUBJECT,
                    false);
        } else {
            relationTargets = reachabilityData.collectTargets(outgoingIri,
                    incomingIri,
                    getEditableNodes(),
                    relation.getEditableNodes(),
                    predicateId,
                    TripleEndpoint.OBJECT,
                    false);
        }
        // setNodes clears the relation's default sections, and the following call carries the
        // change down to the relation's own relations.
        relation.setNodes(relationTargets);
        relation.updateRelations();
    }

    /**
     * Treats the center as complete when its node count equals the instance count under the center
     * vertex. Example: 120 instances and a focused center of 1 give false. A vertex missing from
     * the edge map defaults to size 0, so an empty node set counts as complete.
     */
    protected boolean isFullyLoaded() {
        try {
            lock.readLock().lock();
            if (nodes == null) {
                return true;
            } else {
                return getNodes().size() == graph.getEdgeMap()
                        .getOrDefault(centerVertex, InstanceSets.empty()).size();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Returns the live concurrent set itself, so later addRelation calls show up in it.
     */
    public Set<Relation> getRelations() {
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
     * Under the write lock, the change is recorded into both property indices with the pre-change
     * node count. Then the node set is materialized and run through the filter resolver, in
     * parallel only for a ShardedLongSet with more than one thread.
     */
    public void applyChange(Change change) {
        try {
            lock.writeLock().lock();
            ChangeRecorder recorder = new ChangeRecorder(pvIndicesManager, ctcIndicesManager, iri.toString(),
                    getNodes().size());
            recorder.record(change);
            Set<Long> nodes = loadNodes();
            if (context.getThreadCount() == 1 || !(nodes instanceof ShardedLongSet)) {
                setNodes(resultMerger.resolveFilter(nodes, iri.toString(), change));
            } else {
                setNodes(resultMerger.resolveParallel((ShardedLongSet) nodes, iri.toString(), change, context.getThreadPool()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.writeLock().unlock();
        }
        // Runs after the write lock is released. Pool threads updating relations call getNodes,
        // which needs the read lock, and they could not get it while this thread still held the
        // write lock.
        updateRelations();
    }

    /**
     * Both statement helpers wrap the statement string, true for an added statement and false for
     * a removed one, and go through applyChange.
     */
    public void addStatement(String statement) {
        applyChange(new StatementUpdate(statement, true));
    }

    public void removeStatement(String statement) {
        applyChange(new StatementUpdate(statement, false));
    }

    /**
     * Returns the table entries for the given sticky properties; the table builder is created on first use.
     *
     * @param properties sticky properties
     * @param sortBy     property by which to sort
     * @param order      order to sort
     * @param offset     result range offset
     * @param limit      result range end
     * @return list of table entries
     */
    public List<TableEntry> getStickyDetails(Collection<String> properties, @Nullable String sortBy, @Nullable SortOrder order, int offset, int limit) {
        try {
            lock.readLock().lock();
            // The builder is created once, with the properties of the first call; later calls
            // reuse it and only reset its predicates.
            if (stickyDetails == null) {
                stickyDetails = new CachedTableBuilder(exploration.getCache()
                        .getTableCache(),
                        this,
                        dictionary,
                        context.getClassRepresentativeIndex(),
                        resultMerger,
                        reachabilityData,
                        context.getStringLiteralSortingIndex(),
                        context.getSortedResourcesIndex(),
                        context.getRdfContainerIndex(),
                        graph,
                        properties,
                        exploration.getLanguageSelector(),
                        () -> progressTracker.start(UserAction.STICKY_DETAILS),
                        () -> progressTracker.finish());
            }
            // Predicates are reset on every call, so the given properties decide the columns even
            // when the builder already exists.
            stickyDetails.initPredicates(properties);
            return stickyDetails.getEntries(sortBy, order, offset, limit);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    public CachedTableBuilder getStickyDetailsCalculator() {
        if (stickyDetails == null) {
            // Merges the properties found with descendants in scope and those found by the
            // overload without an index scope; addAll writes into the set returned by the first
            // call.
            Set<String> properties = propertyManager.findProperties(iri.toString(), IndexScope.OF_GIVEN_AND_ALL_DESCENDANTS, PredicateScope.EQUIVALENT_AND_ANCESTOR_PREDS);
            properties.addAll(propertyManager.findProperties(iri.toString(), PredicateScope.EQUIVALENT_AND_ANCESTOR_PREDS));
            stickyDetails = new CachedTableBuilder(exploration.getCache()
                    .getTableCache(),
                    this,
                    dictionary,
                    context.getClassRepresentativeIndex(),
                    resultMerger,
                    reachabilityData,
                    context.getStringLiteralSortingIndex(),
                    context.getSortedResourcesIndex(),
                    context.getRdfContainerIndex(),
                    graph,
                    properties,
                    exploration.getLanguageSelector(),
                    () -> progressTracker.start(UserAction.STICKY_DETAILS),
                    () -> progressTracker.finish());
        }
        return stickyDetails;
    }

    /**
     * Swaps the node set and drops the cached sections under the write lock. updateRelations is
     * called only after release, for the same lock reason as in applyChange.
     */
    protected void replaceNodes(Set<Long> nodes) {
        try {
            lock.writeLock().lock();

            setNodes(nodes);
            if (stickyDetails != null) {
                stickyDetails = null;
            }
            if (reachableCategories != null) {
                reachableCategories = null;
            }
            if (histogram != null) {
                histogram = null;
            }
            if (highlightingMaps != null) {
                highlightingMaps = null;
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.writeLock().unlock();
        }
        updateRelations();
    }

    /**
     * Takes no lock itself; every caller here holds the write lock. Replacing the set always
     * clears the default sections.
     */
    protected void setNodes(Set<Long> nodes) {
        this.nodes = nodes;
        invalidateSections(defaultSections);
    }

    @Override
    public Object clone() {
        // Delegates to copy instead of Object.clone, so no Cloneable check takes place.
        return copy();
    }

    public Center copy() {
        try {
            lock.readLock().lock();
            // The new center gets the result of LongSets.copy over the current nodes. init gives
            // it a fresh relation set and empty caches, so relations are not carried over.
            return new Center(iri, LongSets.copy(getNodes()), exploration, depth);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.readLock().unlock();
        }
    }

    protected ReentrantReadWriteLock getLock() {
        return lock;
    }

    /**
     * Converts a hierarchy-owned set first, so that removeIf works on a set this center owns, then
     * removes the matching ids under the write lock.
     */
    void removeNodes(Predicate<Long> remove) {
        Set<Long> nodes = ensureMutableNodes();
        try {
            lock.writeLock().lock();
            nodes.removeIf(remove);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Called by the reachability getters before they lock. When the flag changes, all four finders
     * are rebuilt and their four cached results nulled. Example: debug mode turning on makes the
     * next getReachableCategories call recompute with inferred data.
     */
    private void setUseInferred(boolean useInferred) {
        if (this.useInferred != useInferred) {
            this.useInferred = useInferred;
            categoryFinder = ReachableCategoriesFinder.create(reachabilityData, this.useInferred, context.getStatistics(), exploration.getCache()
                    .getCategoryCache(), searchConfig);
            connectionCounter = new ConnectionCounter(reachabilityData, useInferred, searchConfig);
            // This finder takes no flag but is rebuilt with the others, and its cached nodes are
            // cleared below as well.
            withoutPredicatesFinder = new WithoutPredicatesFinder(reachabilityData);
            reachabilityOnlyFinder = ReachableCategoriesFinder.create(reachabilityData, this.useInferred, context.getStatistics(), exploration.getCache()
                    .getReachabilityCache(), searchConfig);

            withoutPredicatesNodes = null;
            reachableCategories = null;
            connectionsWithPredicates = null;
            reachabilityOnly = null;
        }
    }
}
