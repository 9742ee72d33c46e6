/*
 * Fetches the bitmaps for BitmapExploration with a single index scan per direction, bounded by the
 * center class node, instead of one lookup per instance. Unless the selection is a KeyedLongSet,
 * it is converted to a set of node indexes and passed to the index builder. The selection is also
 * given to a filtering iterator wrapped around the scan. Each triple's predicate chooses the
 * bitmap, and its object (outgoing) or subject (incoming) is added as an int.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.hierarchy.KeyedLongSet;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.a.k.iterator.SubjectObjectFilterIterator;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.indices.combined.KeyIndexBuilder;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Set;

import org.roaringbitmap.RoaringBitmap;

/**
 * Retrieve the connectivity structure through an indexed set, for instances
 */
public class IndexedSetExploration extends BitmapExploration {

    /**
     * Supplies the node indexes used to turn the selected ids into the integer type set for the
     * index builder.
     */
    private final BaseCtcIndex indicesIDManager;

    public IndexedSetExploration(ConnectionFinder connectionFinder, boolean atLeastOneConnection, UserDefinedCategoryManager categoryManager) {
        super(connectionFinder, atLeastOneConnection, categoryManager);
        this.indicesIDManager = indices.getIndicesIDManager();
    }

    @Override
    protected Long2ObjectOpenHashMap<RoaringBitmap> fetchDirectBitmaps(String center, Set<Long> selection) {
        Long2ObjectOpenHashMap<RoaringBitmap> map = new Long2ObjectOpenHashMap<>(10000);

        ClassNode centerClassNode = this.ontology.getNodesById().get(idResolver.getId(center, TripleRole.OBJECT));

        // The outgoing scan takes the center node as lower bound and the converted selection as
        // included types; a KeyedLongSet skips the conversion and passes null instead.
        KeyIndexBuilder type = new KeyIndexBuilder(new IdTriple(), true, indices)
                .setLowerBound(centerClassNode)
                .setIncludedTypes(selection instanceof KeyedLongSet ? null : this.toIntegerSet(selection))
                .setInclusive(false);

        // The selection goes into the iterator's first filter position, with null in the second;
        // the incoming scan swaps them.
        SizedTripleIterator<IdTriple> iterator = new SubjectObjectFilterIterator(selection, null, type.openIndex().open());


        long currentRelation = -1;
        RoaringBitmap bitmap = null;
        while (iterator.hasNext()) {
            IdTriple triple = iterator.next();

            // The initial -1 makes the first triple create or fetch a bitmap before the assert is
            // reached, and computeIfAbsent keeps a predicate that reappears later in the same
            // bitmap.
            if (currentRelation != triple.getPredicate()) {
                currentRelation = triple.getPredicate();
                bitmap = map.computeIfAbsent(currentRelation, k -> new RoaringBitmap());
            }

            int object = (int) triple.getObject();
            assert bitmap != null;
            bitmap.add(object);
        }


        return map;
    }

    private Set<Integer> toIntegerSet(Set<Long> selection) {
        // A null selection returns null, the same value that is passed for a KeyedLongSet.
        if (selection == null)
            return null;

        // Presized for a million entries. Every node index returned for each selected id is added,
        // and duplicates collapse in the set.
        Set<Integer> result = new IntOpenHashSet(1000000);

        for (Long item : selection) {
            result.addAll(this.indicesIDManager.nodeIndexes(item));
        }

        return result;
    }

    @Override
    protected Long2ObjectOpenHashMap<RoaringBitmap> fetchInverseBitmaps(String center, Set<Long> selection) {
        Long2ObjectOpenHashMap<RoaringBitmap> map = new Long2ObjectOpenHashMap<>(10000);

        ClassNode centerClassNode = this.ontology.getNodesById().get(idResolver.getId(center, TripleRole.OBJECT));

        // The incoming scan mirrors the outgoing one, with the center node as upper bound and the
        // converted selection as excluded types.
        KeyIndexBuilder type = new KeyIndexBuilder(new IdTriple(), true, indices)
                .setUpperBound(centerClassNode)
                .setExcludedTypes(selection instanceof KeyedLongSet ? null : this.toIntegerSet(selection))
                .setInclusive(false);

        SizedTripleIterator<IdTriple> iterator = new SubjectObjectFilterIterator(null, selection, type.openIndex().open());


        long currentRelation = -1;
        RoaringBitmap bitmap = null;
        while (iterator.hasNext()) {
            IdTriple triple = iterator.next();

            if (currentRelation != triple.getPredicate()) {
                currentRelation = triple.getPredicate();
                bitmap = map.computeIfAbsent(currentRelation, k -> new RoaringBitmap());
            }

            int subject = (int) triple.getSubject();

            assert bitmap != null;
            bitmap.add(subject);
        }

        return map;
    }

}
