/*
 * Abstract base for indices over class nodes. Subclasses supply id mapping, neighbour sets and
 * edge iteration, and the shared helpers here turn those into pairs, packed longs and filtered
 * member sets. indexType is the only field here that is not transient; the store, graph,
 * containers and the outgoing and incoming maps are attached at runtime. read deserializes an
 * instance and reconnects it through setStore and restore, both of which refresh the maps from the
 * store, so these collaborators must be in place before any lookup.
 */
package de.cybenix.semspect.store.indices.ctc;

import com.esotericsoftware.kryo.io.Input;
import com.google.common.collect.Streams;

import de.cybenix.core.util.PairCodec;
import de.cybenix.core.util.SetFactory;
import de.cybenix.core.util.edge.Edge;
import de.cybenix.core.util.types.IndexType;
import de.cybenix.core.util.types.Restriction;
import de.cybenix.closure.model.ClassNode;
import de.cybenix.closure.model.ResourceRegistry;
import de.cybenix.index2.ResourceClassIndex;
import de.cybenix.semspect.store.indices.IndexPair;
import de.cybenix.semspect.store.indices.common.Containers;
import de.cybenix.semspect.store.persistence.KryoConfig;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public abstract class BaseIndex implements Serializable {

    /**
     * Filter only some nodes from the index.
     */
    protected transient Set<Long> filter;

    protected transient ResourceRegistry store;

    /**
     * Copied from the store by init and by setStore.
     */
    protected transient Map<Long, ClassNode> outgoingMap;

    protected transient Map<Long, ClassNode> incomingMap;

    protected transient ResourceClassIndex graph;

    /**
     * The containers for this index.
     */
    protected transient Containers containers;

    protected IndexType indexType;

    protected BaseIndex() {
        // kryo
    }

    public BaseIndex(ResourceRegistry store,
                     Set<Long> filter,
                     IndexType indexType,
                     ResourceClassIndex graph) {
        this.store = store;
        this.filter = filter;
        this.indexType = indexType;
        this.graph = graph;
        // The store must not be null, because init reads its outgoing and incoming maps.
        init();
    }

    public static BaseIndex read(InputStream stream,
                                 ResourceClassIndex graph,
                                 ResourceRegistry store,
                                 Containers containers) {
        try (Input input = new Input(stream)) {
            // readClassAndObject reads the concrete class from the stream, so any subclass
            // instance can be read back through this base type.
            BaseIndex index = (BaseIndex) KryoConfig.createKryo().readClassAndObject(input);
            index.setStore(store);
            index.graph = graph;
            // restore is the only step here that attaches the containers, and it also refreshes
            // both maps from the store.
            index.restore(store, graph, containers);
            index.init();
            return index;
        }
    }

    private void init() {
        this.outgoingMap = store.getOutgoingMap();
        this.incomingMap = store.getIncomingMap();
    }

    /**
     * Returns a new set of the classmates of clsId that pass the filter; a null filter keeps every
     * classmate.
     */
    protected Set<Long> filteredMembers(long clsId) {
        UnifiedSet<Long> filteredMembers = new UnifiedSet<>();
        Iterator<Long> members = graph.iterateClassmates(clsId);
        members.forEachRemaining(id -> {
            if (filter == null || filter.contains(id)) {
                filteredMembers.add(id);
            }
        });
        return filteredMembers;
    }

    public abstract Set<Integer> outgoingIds(long subject);

    public abstract Set<Integer> incomingIds(long object);

    public abstract Set<IndexPair> selectPairs(long subject,
                                               long object,
                                               Restriction restriction);

    public Set<Integer> collectOutgoingIds(Stream<Long> stream) {
        Set<Integer> collected = SetFactory.newIntSet();
        // Union of outgoingIds over every id in the stream, with duplicates collapsing in the set.
        stream.flatMap(id -> outgoingIds(id).stream()).forEach(collected::add);
        return collected;
    }

    public Set<IndexPair> collectPairs(long subject, long object, Restriction restriction) {
        // Edges from the subclass iterate become source/target pairs, and repeated edges collapse
        // into one pair.
        Iterator<Edge> edges = iterate(subject, object, restriction);
        Set<IndexPair> pairs = SetFactory.newPairSet();
        Streams.stream(edges)
                .map(e -> new IndexPair(e.getSource(), e.getTarget()))
                .forEach(pairs::add);
        return pairs;
    }

    public abstract Iterator<Edge> iterate(long subject,
                                           long object,
                                           Restriction restriction);

    public abstract Set<Integer> idsFor(ClassNode node);

    public abstract Set<Integer> idsOf(long cls);

    protected ResourceRegistry getStore() {
        return store;
    }

    public abstract Set<Integer> outgoingNodes(int nodeId);

    public abstract Set<Integer> incomingNodes(int nodeId);

    protected abstract int toIntId(long nodeId);

    public void forEachOutgoing(long node, Consumer<IndexPair> visitor) {
        // Pairs are always (source, target): here the given node is the source, while in
        // forEachIncoming it is the target.
        int id = toIntId(node);
        outgoingNodes(id).forEach(to -> visitor.accept(new IndexPair(id, to)));
    }

    public void forEachIncoming(long node, Consumer<IndexPair> visitor) {
        int id = toIntId(node);
        incomingNodes(id).forEach(from -> visitor.accept(new IndexPair(from, id)));
    }

    /**
     * Refreshes both maps along with the store so they stay consistent with it.
     */
    public void setStore(ResourceRegistry store) {
        this.store = store;
        this.outgoingMap = store.getOutgoingMap();
        this.incomingMap = store.getIncomingMap();
    }

    public IndexType getIndexType() {
        return indexType;
    }

    public Containers getContainers() {
        return containers;
    }

    public void setContainers(Containers containers) {
        this.containers = containers;
    }

    /**
     * Invoked after the index has been deserialized.
     */
    public void restore(ResourceRegistry store,
                        ResourceClassIndex graph,
                        Containers containers) {
        this.store = store;
        this.graph = graph;
        this.containers = containers;
        init();
    }

    public Stream<Long> expandOutgoing(ClassNode node) {
        // Copying idsFor into an IntOpenHashSet drops duplicate ids before expansion, and distinct
        // then drops repeated packed pairs.
        IntOpenHashSet collected = new IntOpenHashSet(idsFor(node));
        // Each result is PairCodec.pack(node id, neighbour id). expandIncoming swaps the halves so
        // the first half is always the edge source.
        return collected.stream()
                .flatMap(id1 -> outgoingNodes(id1).stream()
                        .map(id2 -> PairCodec.pack(id1, id2)))
                .distinct();
    }

    public Stream<Long> expandIncoming(ClassNode node) {
        IntOpenHashSet collected = new IntOpenHashSet(idsFor(node));
        return collected.stream()
                .flatMap(id1 -> incomingNodes(id1).stream()
                        .map(id2 -> PairCodec.pack(id2, id1)))
                .distinct();
    }
}
