/*
 * Computes a center class's neighbourhood by asking a subclass for edge counts toward every class
 * reachable forward and backward in the connection graph, and toward each user-defined category
 * attached to such a class. The constructor groups the categories by the first id of their class
 * node, and both entry points look them up by the reachable class's id. exploreWith computes each
 * map in turn on the calling thread. exploreAsync instead creates all target maps first, hands
 * each one to a CountTask and waits on the executor. Either way, the raw maps, keyed by class id
 * or category id, pass through expandNodes and collectResults to form the result.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.util.CollectionFactory;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.semspect.store.exploration.categories.Category2;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.longs.Long2LongMap;
import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.jetbrains.annotations.NotNull;
import org.tinylog.Logger;

public abstract class ClassExplorationBase extends Exploration {

    /**
     * Stays an immutable empty map when no category manager is given, so every lookup yields no
     * categories.
     */
    private Map<Long, Set<Category2>> instancesByClass = Collections.emptyMap();

    public ClassExplorationBase(ConnectionFinder connectionFinder, boolean atLeastOneConnection, UserDefinedCategoryManager categoryManager) {
        super(connectionFinder, atLeastOneConnection, categoryManager);
        if (categoryManager != null) {
            instancesByClass = new HashMap<>(this.categoryManager.getCategories().size());
            for (Category2 category : this.categoryManager.getCategories()) {
                // Categories whose class nodes share a first id end up in the same set under that
                // id.
                instancesByClass.computeIfAbsent(category.getClassNode().getFirstId(), k -> new UnifiedSet<>()).add(category);
            }
        }
    }

    @Override
    public List<Neighborhood> exploreWith(String center, Set<Long> instances) {

        long centerceClassId = idResolver.getId(center, TripleRole.OBJECT);

        LogContext.current().log("Computing reachable categories for center: Class IRI " + center);

        // The center IRI is resolved in the object role. The forward adjacency is iterated as
        // returned, while the backward adjacency is first copied into a new set.
        ClassNode centerClass = ontology.getNodesById().get(centerceClassId);
        Set<Integer> reachableClassesOutgoing = connectionManager.getForwardAdjacency(centerClass);
        Set<Integer> reachableClassesIncoming = new UnifiedSet<>(connectionManager.getBackwardAdjacency(centerClass));

        // Compute the outgoing edges
        Map<Long, Long2LongMap> rawOutgoing = new HashMap<>(10000);
        for (int current : reachableClassesOutgoing) {

            long currentId = (long) current;
            // Each reachable class gets an entry even when its map is empty, but its categories
            // are only computed when the class itself has at least one edge.
            Long2LongMap edges = connectedMap(instances, centerClass.getFirstId(), currentId, EdgeDirection.OUT);

            rawOutgoing.put(currentId, edges);
            if (edges.isEmpty()) continue;

            Set<Category2> instancesOfThisClass = this.instancesByClass.getOrDefault(currentId, Collections.emptySet());

            for (Category2 instanceCategory : instancesOfThisClass) {
                Long2LongMap instanceEdges = connectedMapForInstance(instances, centerClass.getFirstId(), instanceCategory, EdgeDirection.OUT);
                // Category maps go into the same outgoing map as the class maps, keyed by the
                // category's id.
                rawOutgoing.put(instanceCategory.getId(), instanceEdges);
            }
        }

        // Compute the incoming edges
        Map<Long, Long2LongMap> rawIncoming = new HashMap<>(10000);
        for (int current : reachableClassesIncoming) {
            long currentId = (long) current;
            // Same steps as the outgoing loop, in the incoming direction, with the same rule that
            // categories are skipped when the class has no edges.
            Long2LongMap edges = connectedMap(instances, centerClass.getFirstId(), currentId, EdgeDirection.IN);
            rawIncoming.put(currentId, edges);
            if (edges.isEmpty()) continue;
            Set<Category2> instancesOfThisClass = this.instancesByClass.getOrDefault(currentId, Collections.emptySet());

            for (Category2 instanceCategory : instancesOfThisClass) {
                Long2LongMap instanceEdges = connectedMapForInstance(instances, centerClass.getFirstId(), instanceCategory, EdgeDirection.IN);
                rawIncoming.put(instanceCategory.getId(), instanceEdges);
            }
        }

        return buildResult(center, rawOutgoing, rawIncoming);
    }

    @NotNull
    private ArrayList<Neighborhood> buildResult(String center, Map<Long, Long2LongMap> rawOutgoing, Map<Long, Long2LongMap> rawIncoming) {
        // Every raw map is replaced by the result of expandNodes under the same key before
        // collectResults sees it.
        Map<Long, Long2LongMap> outgoingNeighbors = this.toOpenHashMaps(rawOutgoing);
        Map<Long, Long2LongMap> incomingNeighbors = this.toOpenHashMaps(rawIncoming);

        return this.collectResults(center, outgoingNeighbors, incomingNeighbors);
    }

    private Map<Long, Long2LongMap> toOpenHashMaps(Map<Long, Long2LongMap> rawIncoming) {
        Long2ObjectOpenHashMap<Long2LongMap> openHashMaps = new Long2ObjectOpenHashMap<>(rawIncoming.size());

        rawIncoming.forEach((k, v) -> {
            openHashMaps.put(k, this.expandNodes(v));
        });

        return openHashMaps;
    }

    private Long2LongMap connectedMapForInstance(Set<Long> instances, long root, Category2 instance, EdgeDirection direction) {
        // The category itself is passed as the set not to visit, and its class node's first id
        // becomes the target; the search starts from the center class id.
        return this.computeConnectedMap(instances, instance, root, instance.getClassNode().getFirstId(), direction);
    }

    private Long2LongMap connectedMap(Set<Long> instances, long centerClass, long currentId, EdgeDirection direction) {
        // Class targets pass no exclusion set.
        return this.computeConnectedMap(instances, null, centerClass, currentId, direction);
    }

    private Long2LongMap computeConnectedMap(@Nullable Set<Long> instances, @Nullable Set<Long> instancesNotToVisit, long instanceWhereToStart, long rdfClassId, EdgeDirection direction) {
        if (Logger.isDebugEnabled()) {
            // Debug logging looks up the class node by this alias and logs the term of its first
            // id; this runs only when debug is enabled.
            long id = this.ontology.getNodesByAlias().get(rdfClassId).getIds().iterator().next();
            LogContext.current().log("Outgoing connected RDF class: " + idResolver.getTerm(id, TripleRole.OBJECT));
        }

        ClassNode classNode = this.ontology.getNodesByAlias().get(rdfClassId);
        // skip class nodes without any indexed id
        if (classNode.getIds().stream().noneMatch(indices.getIdSet()::contains)) {
            return CollectionFactory.emptyLong2LongMap();
        }

        // The search targets the node's first id rather than the alias passed in, so different
        // aliases of one class lead to the same target.
        Long2LongOpenHashMap incoming = this.computeSubgraph(instanceWhereToStart, classNode.getFirstId(), direction, instances, instancesNotToVisit);
        LogContext.current().log("=====================================================");
        return incoming;
    }

    /**
     * Compute the connectivity structure from the given <tt>source</tt> node towards the
     * given <tt>target</tt> class node.
     *
     * @param source		The identifier of the start node
     * @param target       	The identifier of the target class node
     * @param direction		The direction of the edges
     * @param instances		Optional restriction of the instances
     * @param instancesNotToVisit Optional second instance set, such as the instances of a category
     * @return				A <Long, Long> map of counts
     */
    public abstract Long2LongOpenHashMap computeSubgraph(long source, long target, EdgeDirection direction, @Nullable Set<Long> instances, @Nullable Set<Long> instancesNotToVisit);

    @Override
    public List<Neighborhood> exploreAsync(String center, Set<Long> instances, ExecutorService executorService) {
        List<Callable<Object>> partitions = new ArrayList<>();

        long centerClassId = idResolver.getId(center, TripleRole.OBJECT);
        ClassNode centerClass = ontology.getNodesById().get(centerClassId);

        Map<Long, Long2LongMap> outgoingNeighbors = new HashMap<>();
        Map<Long, Long2LongMap> incomingNeighbors = new HashMap<>();

        Set<Integer> reachableClassesOutgoing = connectionManager.getForwardAdjacency(centerClass);
        Set<Integer> reachableClassesIncoming = new UnifiedSet<>(connectionManager.getBackwardAdjacency(centerClass));
        for (int current : reachableClassesOutgoing) {
            long classId = (long) current;
            ClassNode currentClassNode = ontology.getNodesByAlias().get(classId);

            // Unlike exploreWith, classes without any indexed id get no map at all here, so they
            // are missing from the result instead of present with an empty map.
            if (currentClassNode.getIds().stream().noneMatch(indices.getIdSet()::contains))
                continue;

            Long2LongOpenHashMap edges = CollectionFactory.newLong2LongMap();
            // The map is registered before its task is built and is then passed to the task, so
            // the outer HashMaps are only modified here, on the calling thread, before any task
            // runs.
            outgoingNeighbors.put(classId, edges);

            // Compute the outgoing structural subgraph of the class and of its categories
            partitions.add(Executors.callable(new CountTask(this, centerClass, currentClassNode, EdgeDirection.OUT, instances, null, edges)));
            partitions.addAll(this.submitInstanceTasks(instances, classId, outgoingNeighbors, centerClass, currentClassNode, EdgeDirection.OUT));
        }

        for (int current : reachableClassesIncoming) {
            long classId = (long) current;
            ClassNode currentClassNode = ontology.getNodesByAlias().get(classId);

            if (currentClassNode.getIds().stream().noneMatch(indices.getIdSet()::contains))
                continue;

            Long2LongOpenHashMap edges = CollectionFactory.newLong2LongMap();
            incomingNeighbors.put(classId, edges);

            // Compute the incoming structural subgraph of the class and of its categories
            partitions.add(Executors.callable(new CountTask(this, centerClass, currentClassNode, EdgeDirection.IN, instances, null, edges)));
            partitions.addAll(this.submitInstanceTasks(instances, classId, incomingNeighbors, centerClass, currentClassNode, EdgeDirection.IN));
        }

        try {
            // invokeAll blocks until every task has completed, so buildResult reads the maps only
            // after all counting has ended; an interruption is rethrown as an unchecked exception.
            executorService.invokeAll(partitions);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        return this.buildResult(center, outgoingNeighbors, incomingNeighbors);
    }

    private List<Callable<Object>> submitInstanceTasks(Set<Long> instances, long classId, Map<Long, Long2LongMap> neighbors, ClassNode centerClass, ClassNode currentClassNode, EdgeDirection direction) {
        // A class without categories yields an empty list and adds no tasks.
        Set<Category2> instancesOfThisClass = this.instancesByClass.getOrDefault(classId, Collections.emptySet());
        List<Callable<Object>> instancePartitions = new ArrayList<>(instancesOfThisClass.size());

        for (Category2 instanceCategory : instancesOfThisClass) {
            Long2LongOpenHashMap instanceEdges = CollectionFactory.newLong2LongMap();
            // Each category gets its own fresh map under its id, and that map is given to the
            // category's task together with the category.
            neighbors.put(instanceCategory.getId(), instanceEdges);

            // Structural subgraph rooted at the instanceCategory
            instancePartitions.add(Executors.callable(new CountTask(this, centerClass, currentClassNode, direction, instances, instanceCategory, instanceEdges)));
        }
        return instancePartitions;
    }
}
