/*
 * Turns a map of packed (subject, object) pairs with edge types into forward and backward int
 * adjacency maps and wraps them in a CtcConnectionManager. The manager is built lazily on first
 * request and cached. When the id manager is a UniqueRepresentativeIndex, each endpoint is
 * expanded to its type members and every member pair gets the edge; otherwise the pair is used as
 * is. Each insertion keeps the two maps mirrored: b is in forward[a] exactly when a is in
 * backward[b].
 */
package de.cybenix.semspect.store.indices.property;

import static de.cybenix.a.k.log.LogContext.current;

import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.rdf.InverseMode;
import de.cybenix.semspect.store.indices.LongPair;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;
import de.cybenix.semspect.store.indices.ctc.UniqueRepresentativeIndex;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Map;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Builder for adjacency sets
 */
public class CtcAdjacencyBuilder {

    private final RdfClassHierarchy context;
    private final BaseCtcIndex idManager;
    /**
     * Keys are LongPair-packed subject/object ids. The InverseMode value decides which directions
     * are recorded.
     */
    private final Long2ObjectOpenHashMap<InverseMode> edgeTypes;
    /**
     * Forward maps a source node to its targets; backward holds the same edges keyed by target.
     */
    private Map<Integer, Set<Integer>> forwardAdjacency;
    private Map<Integer, Set<Integer>> backwardAdjacency;
    /**
     * Null until the first getConnectionManager call, then reused.
     */
    private CtcConnectionManager connectionManager;

    public CtcAdjacencyBuilder(RdfClassHierarchy context, BaseCtcIndex idManager, Long2ObjectOpenHashMap<InverseMode> edgeTypes) {
        this.context = context;
        this.idManager = idManager;
        this.edgeTypes = edgeTypes;
        init();
    }

    private void init() {
        forwardAdjacency = new Int2ObjectOpenHashMap<>();
        backwardAdjacency = new Int2ObjectOpenHashMap<>();
    }

    /**
     * Builds only when nothing is cached, so later calls return the same instance, although both
     * log lines are still written on every call.
     */
    public CtcConnectionManager getConnectionManager() {
        current().info("Initializing CtC adjacency bitmap sets...");

        if (connectionManager == null) {
            connectionManager = buildConnectionManager();
        }

        current().info("CtC adjacency bitmap sets successfully initialized.");
        return connectionManager;
    }

    private CtcConnectionManager buildConnectionManager() {
        // Picks between member expansion and direct edges.
        if (idManager instanceof UniqueRepresentativeIndex) {
            populateFromIdManager();
        } else {
            populateFromEdges();
        }
        return new CtcConnectionManager(context, forwardAdjacency, backwardAdjacency);
    }

    private void populateFromIdManager() {
        RepresentativeIndex lookup = ((UniqueRepresentativeIndex) idManager).getLookup();
        var iter = edgeTypes.long2ObjectEntrySet().iterator();

        while (iter.hasNext()) {
            var entry = iter.next();
            var edge = LongPair.ofPacked(entry.getLongKey());
            var edgeType = entry.getValue();
            long relationSubject = edge.getFirst();
            long relationObject = edge.getSecond();

            // Collecting into sets drops duplicates from the iterators. Each pair is then crossed:
            // 3 subject members and 4 object members give 12 pairs.
            Set<Long> subjectExpansionSet = new UnifiedSet<>();
            var subjectIter = lookup.getTypeMembers(relationSubject);
            subjectIter.forEachRemaining(subjectExpansionSet::add);

            Set<Long> objectExpansionSet = new UnifiedSet<>();
            var objectIter = lookup.getTypeMembers(relationObject);
            objectIter.forEachRemaining(objectExpansionSet::add);

            for (long subject : subjectExpansionSet) {
                for (long object : objectExpansionSet) {
                    // INVERSE_ONLY records object to subject, NON_INVERSE_ONLY records subject to
                    // object, and NON_INVERSE_AND_INVERSE records both. For pair (5, 9) with both
                    // directions, forward becomes 5→{9}, 9→{5}, and backward holds the same edges.
                    switch (edgeType) {
                        case INVERSE_ONLY -> {
                            // object -> subject
                            forwardAdjacency.computeIfAbsent((int) object, i -> newIdSet()).add((int) subject);
                            backwardAdjacency.computeIfAbsent((int) subject, i -> newIdSet()).add((int) object);
                        }
                        case NON_INVERSE_AND_INVERSE -> {
                            // subject -> object
                            forwardAdjacency.computeIfAbsent((int) subject, i -> newIdSet()).add((int) object);
                            backwardAdjacency.computeIfAbsent((int) object, i -> newIdSet()).add((int) subject);
                            // object -> subject
                            forwardAdjacency.computeIfAbsent((int) object, i -> newIdSet()).add((int) subject);
                            backwardAdjacency.computeIfAbsent((int) subject, i -> newIdSet()).add((int) object);
                        }
                        case NON_INVERSE_ONLY -> {
                            // subject -> object
                            forwardAdjacency.computeIfAbsent((int) subject, i -> newIdSet()).add((int) object);
                            backwardAdjacency.computeIfAbsent((int) object, i -> newIdSet()).add((int) subject);
                        }
                    }
                }
            }
        }
    }

    /**
     * Same direction rules as the member expansion, applied to each unpacked pair directly.
     */
    private void populateFromEdges() {
        var iter = edgeTypes.long2ObjectEntrySet().iterator();

        while (iter.hasNext()) {
            var entry = iter.next();
            var edge = LongPair.ofPacked(entry.getLongKey());
            long subject = edge.getFirst();
            long object = edge.getSecond();
            var edgeType = entry.getValue();

            switch (edgeType) {
                case INVERSE_ONLY -> {
                    // object -> subject
                    forwardAdjacency.computeIfAbsent((int) object, i -> newIdSet()).add((int) subject);
                    backwardAdjacency.computeIfAbsent((int) subject, i -> newIdSet()).add((int) object);
                }
                case NON_INVERSE_AND_INVERSE -> {
                    // subject -> object
                    forwardAdjacency.computeIfAbsent((int) subject, i -> newIdSet()).add((int) object);
                    backwardAdjacency.computeIfAbsent((int) object, i -> newIdSet()).add((int) subject);
                    // object -> subject
                    forwardAdjacency.computeIfAbsent((int) object, i -> newIdSet()).add((int) subject);
                    backwardAdjacency.computeIfAbsent((int) subject, i -> newIdSet()).add((int) object);
                }
                case NON_INVERSE_ONLY -> {
                    // subject -> object
                    forwardAdjacency.computeIfAbsent((int) subject, i -> newIdSet()).add((int) object);
                    backwardAdjacency.computeIfAbsent((int) object, i -> newIdSet()).add((int) subject);
                }
            }
        }
    }

    /**
     * For sets that support trimming, shrinks the array backing the set to the number of elements.
     */
    private void trimSets() {
        // Only IntOpenHashSet instances are trimmed; other Set implementations are left as they
        // are.
        backwardAdjacency.values().forEach(e -> {
            if (e instanceof IntOpenHashSet set) {
                set.trim();
            }
        });
        forwardAdjacency.values().forEach(e -> {
            if (e instanceof IntOpenHashSet set) {
                set.trim();
            }
        });
    }

    /**
     * Each new set starts with capacity 10000, which trimSets can later shrink to the actual size.
     */
    private Set<Integer> newIdSet() {
        return new IntOpenHashSet(10000);
    }

}
