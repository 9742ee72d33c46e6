/*
 * Answers reachability and path queries between two nodes over closure indices. Node IRIs are
 * resolved to dictionary ids, then either index queries or HandleIndex scans bounded by a path
 * length are run. The resulting cells are filtered by optional source and target id sets and
 * gathered into sharded long sets or a PathCollector. The constructor takes the dictionary, graph
 * and index access out of the ClosureIndices once and builds an IteratorFactory, which the
 * predicate-based methods use. Beyond those final fields no state is kept, and result sets and
 * collectors are created anew on each call.
 */
package de.cybenix.semspect.store.path.search;

import com.google.common.collect.Streams;

import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.rdf.graph.Graph;
import de.cybenix.rdf.iterators.wrappers.InvertedIterator;
import de.cybenix.rdf.bitmap.quadruples.Annotation;
import de.cybenix.rdf.bitmap.quadruples.Cell;
import de.cybenix.rdf.model.triples.Triple;
import de.cybenix.rdf.model.triples.TripleComponent;
import de.cybenix.rdf.model.triples.TripleEndpoint;
import de.cybenix.rdf.model.triples.iteration.TripleIterator;
import de.cybenix.rdf.util.ShardedLongSets;
import de.cybenix.filter.TripleEndpointSelector;
import de.cybenix.iterate.SetFilterIterator;
import de.cybenix.shardedset.ShardedLongSet;
import de.cybenix.semspect.store.index.QualifyingValueCollector;
import de.cybenix.semspect.store.path.strategy.IterationStrategy;
import de.cybenix.semspect.store.analysis.policy.ThresholdPolicy;
import de.cybenix.semspect.store.exploration.model.direction.ExplorationDirection;
import de.cybenix.semspect.store.exploration.model.result.PathCollector;
import de.cybenix.semspect.store.exploration.model.result.PathResult;
import de.cybenix.semspect.store.indices.property.ClosureIndices;
import de.cybenix.semspect.store.indices.cursors.HandleIndex;
import de.cybenix.semspect.store.indices.ctc.CtcRepresentativeIndex;
import de.cybenix.semspect.store.persistence.TripleIterators;
import de.cybenix.semspect.store.persistence.edges.EdgeDirection;

import java.util.Iterator;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.eclipse.rdf4j.model.IRI;

public class PathSearcher {
    private final Graph               graph;
    /**
     * Kept only so getIndexAccess can hand it out; no search method here reads it.
     */
    private final CtcRepresentativeIndex           indexAccess;
    private final ClosureIndices indexStore;
    private final CompactDictionary              nodeIds;
    /**
     * Built once from the indices and the strategy supplier; both openIterator overloads delegate
     * to it.
     */
    private final IteratorFactory     iteratorFactory;

    public PathSearcher(ClosureIndices indices,
                        Supplier<IterationStrategy> iterationStrategySupplier) {
        this.indexStore = indices;
        nodeIds = this.indexStore.getDictionary();
        // The cast assumes the indices hold a Graph; any other implementation fails here with a
        // ClassCastException.
        graph = (Graph) this.indexStore.getGraph();
        indexAccess = this.indexStore.getIndexAccess();
        iteratorFactory = new IteratorFactory(this.indexStore, iterationStrategySupplier);
    }

    /**
     * Runs the index query with the given triple as cursor and no extra filter, then passes the
     * results to TripleIterators.filter with targetNodes and the target component.
     */
    public TripleIterator<Triple> findPaths(Set<Long> targetNodes, TripleComponent target, long sourceId, long targetId, Triple triple) {
        return TripleIterators.filter(targetNodes, target, indexStore.query(sourceId, targetId, triple, null));
    }

    /**
     * Runs a forward HandleIndex scan from source to target, plus a reverse scan when predsForward
     * is set, and records every cell in one PathCollector as an edge or a bare node. Either set
     * may be null.
     */
    public PathResult explore(IRI sourceNode, IRI targetNode, TripleEndpoint selectedEndPoint,
                               @Nullable Set<Long> source,@Nullable Set<Long> target, Long pathLength, boolean predsForward,@Nullable Predicate<Cell> predicate, boolean includeHiddenNodes) {
        // Both endpoints are looked up as OBJECT components, the same as in every other lookup in
        // this class.
        long from = nodeIds.lookupId(sourceNode.toString(), TripleComponent.OBJECT);
        long to = nodeIds.lookupId(targetNode.toString(), TripleComponent.OBJECT);
        // predsForward wins over the endpoint: true gives BIDIRECTIONAL; otherwise SUBJECT gives
        // OUT and any other endpoint gives IN.
        ExplorationDirection direction = predsForward ? ExplorationDirection.BIDIRECTIONAL :
                selectedEndPoint.equals(TripleEndpoint.SUBJECT) ? ExplorationDirection.OUT : ExplorationDirection.IN;
        // Only the subject count is used below, as the collector's size input.
        SubjectObjectCounts soCounts = countSizes(sourceNode, targetNode, source, target, selectedEndPoint);
        PathCollector pathCollector = new PathCollector(direction,
                soCounts.subjectCount);
        // only sets below this size are copied into the index's own set representation
        Set<Long> includedNodes = null;
        if(source != null && source.size() < 3_000_000) {
            includedNodes = indexStore.getSetFactory().fromStream(source.stream());
        }
        Set<Long> excludedNodes = null;
        if(target != null && target.size() < 3_000_000) {
            excludedNodes = indexStore.getSetFactory().fromStream(target.stream());
        }
        // The same cursor, carrying pathLength, is shared by the forward and the reverse scan.
        Annotation cursor = new Annotation(0, pathLength, 0, 0);
            TripleIterator nodeIds2 = new HandleIndex(cursor, false, indexStore, includeHiddenNodes)
                    .setBoundIds(from, to)
                    .setIncludedIds(includedNodes)
                    .setExcludedIds(excludedNodes)
                    .setFilter(null,true)
                    .setSkipHidden(true)
                    .build()
                    .iterator();
                    // The caller's raw sets go to the filter, not the copies above, so sets of
                    // 3,000,000 or more still constrain results here even though they were not
                    // passed to the index.
                    new SetFilterIterator(source, target, nodeIds2, predicate)
                            .forEachRemaining(c -> {
                                int node = (int) c.getNodeId();
                                long pred = c.getCount();
                                // A positive count is read as a predicate id and stored as an OUT
                                // edge; zero or less means the cell only names a node.
                                if(pred > 0 ) {
                                    pathCollector.addEdge((int) pred, c.getNodeId(), EdgeDirection.OUT);
                                } else {
                                    pathCollector.addNode((int) node, EdgeDirection.OUT);
                                 }
                            });
                // The reverse pass swaps the bound ids and the included and excluded sets, then
                // inverts the filtered cells so that they are recorded as IN.
                if(predsForward) {
                    // bidirectional
                        TripleIterator nodeIds3 = new HandleIndex(cursor, false, indexStore, includeHiddenNodes)
                                .setBoundIds(to, from)
                                .setIncludedIds(excludedNodes)
                                .setExcludedIds(includedNodes)
                                .setFilter(null,true)
                                .setSkipHidden(true)
                                .build()
                                .iterator();
                        SetFilterIterator filtered = new SetFilterIterator(target, source, nodeIds3, predicate);
                        new InvertedIterator(filtered).
                                forEachRemaining(c -> {
                                    long pred = c.getCount();
                                    if (pred > 0) {
                                        pathCollector.addEdge(pred, c.getNodeId(), EdgeDirection.IN);
                                    } else {
                                        pathCollector.addNode((int) c.getNodeId(), EdgeDirection.IN);
                                    }
                                });
                }

        // The collector's node keys become the result's node set, and the collector itself carries
        // the paths.
        return new PathResult(sourceNode, targetNode, direction, pathLength,
                pathCollector.getPathsByNode().keySet(), pathCollector);
    }

    /**
     * Resolves both IRIs and delegates to the id-based overload.
     */
    public <T> int estimateSize(IRI sourceNode, IRI targetNode, @Nullable Set<T> source, @Nullable Set<T> target) {
        long from = nodeIds.lookupId(sourceNode.toString(), TripleComponent.OBJECT);
        long to = nodeIds.lookupId(targetNode.toString(), TripleComponent.OBJECT);
        return estimateSize(from, to, source, target);
    }

    /**
     * Capacity hint: the smaller side, where each side is its set size or, if the set is null, the
     * endpoint's neighbour count. For example, source of 10 with target null and 500 neighbours
     * gives 10.
     */
    public <T> int estimateSize(long from, long to, @Nullable Set<T> source, @Nullable Set<T> target) {
        int estimatedSize = Math.min(source != null ? source.size() : graph.getNeighbours(from).size(),
                target != null ? target.size() : graph.getNeighbours(to).size());
        return estimatedSize;
    }

    public Set<Long> findConnected(IRI sourceNode, IRI targetNode,
                                   @Nullable Set<Long> source, @Nullable Set<Long> target, long pathLength) {
        long from = nodeIds.lookupId(sourceNode.toString(), TripleComponent.OBJECT);
        long to = nodeIds.lookupId(targetNode.toString(), TripleComponent.OBJECT);
        Annotation cursor = new Annotation(0, pathLength, 0, 0);
        // A plain index query bounded by pathLength; unlike explore, no include, exclude or
        // hidden-node settings are applied.
        TripleIterator results = indexStore.query(from, to, cursor, null);
        Iterator<Cell> filtered = new SetFilterIterator(source, target, results);
        int estimatedSize = estimateSize(from, to, source, target);
        ShardedLongSet filteredNodes = ShardedLongSets.create(estimatedSize);
        // Collects each cell's count value, not its node id, and so leaves out cells whose count
        // is zero or less.
        filtered.forEachRemaining((c -> {
                long count = c.getCount();
                if(count > 0) {
                    // otherwise it is an (empty) tree node
                    filteredNodes.add(count);
                }
        }));
        return filteredNodes;
    }

    /**
     * Picks the fan-out for each side from the set size or, with a null set, the neighbour count,
     * and then assigns the two by endpoint. For example, SUBJECT with a source of 4 and a null
     * target whose node has 9 neighbours gives subject 4 and object 9; OBJECT gives subject 9 and
     * object 4.
     */
    public SubjectObjectCounts countSizes(IRI fromNode, IRI toNode, Set<Long> source, Set<Long> target,
                                           TripleEndpoint selectedEndPoint) {
        long from = nodeIds.lookupId(fromNode.toString(), TripleComponent.OBJECT);
        long to = nodeIds.lookupId(toNode.toString(), TripleComponent.OBJECT);
        int srcFanout = source != null ? source.size() : graph.getNeighbours(from).size();
        int trgFanout = target != null ? target.size() : graph.getNeighbours(to).size();
        final int subjectCount, objectCount;
        if(selectedEndPoint.equals(TripleEndpoint.SUBJECT)) {
            subjectCount = srcFanout;
            objectCount = trgFanout;
        } else {
            subjectCount = trgFanout;
            objectCount = srcFanout;
        }
        return new SubjectObjectCounts(subjectCount, objectCount);
    }

    public Set<Long> findByPredicate(IRI fromNode, IRI toNode, Set<Long> source,
                                     Set<Long> target, String property, boolean forward,
                                      TripleEndpoint selectedEndPoint,@Nullable Predicate<Cell> filter,
                                      @Nullable ThresholdPolicy thresholdPolicy) {
        // The property is resolved as a PREDICATE id and handed to the iterator as its filter
        // position.
        long predicateId = nodeIds.lookupId(property, TripleComponent.PREDICATE);
        boolean closurePreferred = false;
        Iterator<Cell> iterator =
                openIterator(fromNode, toNode, source, target, selectedEndPoint, predicateId, forward,
                        closurePreferred, filter);
        // Resolves the IRIs a second time through the IRI overload only to size the result.
        int estimatedSize = estimateSize(fromNode, toNode, source, target);
        // Without a policy every selected endpoint id is kept; with one, QualifyingValueCollector
        // decides which values qualify.
        if(thresholdPolicy == null) {
        return  Streams.stream(iterator).map(new TripleEndpointSelector<>(selectedEndPoint))
                .collect(Collectors.toCollection(() ->
                        ShardedLongSets.create(estimatedSize)));
        } else {
            return new QualifyingValueCollector(selectedEndPoint, iterator, estimatedSize, thresholdPolicy).collect();
        }
    }

    public Set<Long> collectTargets(IRI fromNode, IRI toNode, @Nullable Set<Long> source,
                                     @Nullable Set<Long> target, long predicateId, TripleEndpoint samplePos, boolean traverseGraph) {
        int estimatedSize = estimateSize(fromNode, toNode, source, target);
        ShardedLongSet filteredNodes = ShardedLongSets.create(estimatedSize);
        Iterator<Triple> filtered = openIterator(fromNode, toNode, source, target, samplePos, predicateId, traverseGraph, false);
        filtered.forEachRemaining((c -> {
            // samplePos chooses whether the subject or the object id of each triple is collected.
            if (samplePos.equals(TripleEndpoint.SUBJECT)) {
                filteredNodes.add(c.getSubjectId());
            } else {
                filteredNodes.add(c.getObjectId());
            }
        }));
        return filteredNodes;
    }

    /**
     * Overload without a cell filter that yields triples; used by collectTargets.
     */
    private Iterator<Triple> openIterator(IRI fromNode, IRI toNodes, @Nullable Set<Long> source, @Nullable Set<Long> target, @Nonnull TripleEndpoint selectedEndPoint,
                                           long filterAt, boolean bidrectional, boolean evalClosure) {
        return iteratorFactory.create(fromNode, toNodes, source, target, selectedEndPoint, filterAt, bidrectional, evalClosure);
    }

    /**
     * Public overload yielding cells, with an optional cell predicate passed through to the
     * factory.
     */
    public Iterator<Cell> openIterator(IRI fromNode, IRI toNode, @Nullable Set<Long> source, @Nullable Set<Long> target, @Nonnull TripleEndpoint selectedEndPoint,
                                       long filterAt, boolean bidrectional, boolean evalClosure, @Nullable Predicate<Cell> filter) {
        return iteratorFactory.create(fromNode, toNode, source, target, selectedEndPoint, filterAt, bidrectional, evalClosure, filter);
    }

    /**
     * Like findConnected, but collects the selected endpoint of each cell rather than its count,
     * and applies the optional cell filter.
     */
    public Set<Long> findConnectedFiltered(IRI fromNode, IRI toNode, @Nullable Set<Long> source, @Nullable Set<Long> target,
                                           @Nonnull  TripleEndpoint selectedEndPoint,
                                           long pathLength, @Nullable Predicate<Cell> filter) {
        long from = nodeIds.lookupId(fromNode.toString(), TripleComponent.OBJECT);
        long to = nodeIds.lookupId(toNode.toString(), TripleComponent.OBJECT);
        Annotation cursor = new Annotation(0, pathLength, 0, 0);
        TripleIterator results = indexStore.query(from, to, cursor, null);
        SetFilterIterator filtered = new SetFilterIterator(source, target, results, filter);
        int estimatedSize = estimateSize(from, to, source, target);
        Stream<Cell> cellStream = Streams.stream(filtered);
        if(filter != null) {
            cellStream = cellStream.filter(filter);
        }
        // Maps each surviving cell to its subject or object id, depending on selectedEndPoint,
        // into a sharded set sized by the estimate.
        return cellStream.map(new TripleEndpointSelector<>(selectedEndPoint))
                .collect(Collectors.toCollection(() ->
                        ShardedLongSets.create(estimatedSize)));

    }

    public ClosureIndices getIndexStore() {
        return indexStore;
    }

    public CtcRepresentativeIndex getIndexAccess() {
        return indexAccess;
    }

}
