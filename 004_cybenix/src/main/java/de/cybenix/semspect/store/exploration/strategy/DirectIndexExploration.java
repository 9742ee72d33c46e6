/*
 * Fetches the bitmaps for BitmapExploration by opening one index lookup per selected instance, so
 * the cost grows with the size of the selection. Outgoing bitmaps are built with the instance as
 * the subject of the query triple and collect the objects of the returned triples. Incoming
 * bitmaps use the instance as the query's object and collect the subjects. Each result maps a
 * predicate id to a bitmap of the ids found at the other end.
 */
package de.cybenix.semspect.store.exploration.strategy;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.query.connection.ConnectionFinder;
import de.cybenix.semspect.store.indices.combined.KeyIndexBuilder;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Set;

import org.roaringbitmap.RoaringBitmap;

/**
 * Compute the reasoner edges of a set of instances by looking up each instance in the index.
 */
public class DirectIndexExploration extends BitmapExploration {

    public DirectIndexExploration(ConnectionFinder connectionFinder, boolean atLeastOneConnection, UserDefinedCategoryManager categoryManager) {
        super(connectionFinder, atLeastOneConnection, categoryManager);
    }

    @Override
    protected Long2ObjectOpenHashMap<RoaringBitmap> fetchDirectBitmaps(String center, Set<Long> selection) {
        Long2ObjectOpenHashMap<RoaringBitmap> map = new Long2ObjectOpenHashMap<>(10000);

        // One query triple is reused for every lookup; only its subject changes, so its predicate
        // and object keep their initial 0.
        IdTriple query = new IdTriple(0L, 0L, 0L);
        for (long subject : selection) {
            query.setSubject(subject);

            KeyIndexBuilder type = new KeyIndexBuilder(query, true, indices).setInclusive(false);
            SizedTripleIterator<IdTriple> iterator = type.openIndex().open();

            long currentRelation = -1;
            RoaringBitmap bitmap = null;
            while (iterator.hasNext()) {
                IdTriple triple = iterator.next();

                // Switching bitmaps only when the predicate changes saves map lookups on runs of
                // equal predicates. computeIfAbsent returns the existing bitmap, so a predicate
                // that reappears later still adds to the same bitmap. The initial -1 forces a
                // lookup on the first triple.
                if (currentRelation != triple.getPredicate()) {
                    currentRelation = triple.getPredicate();
                    bitmap = map.computeIfAbsent(currentRelation, k -> new RoaringBitmap());
                }

                // Object ids are narrowed to int to fit into the bitmap.
                bitmap.add((int) triple.getObject());
            }
        }

        return map;
    }

    @Override
    protected Long2ObjectOpenHashMap<RoaringBitmap> fetchInverseBitmaps(String center, Set<Long> selection) {
        Long2ObjectOpenHashMap<RoaringBitmap> map = new Long2ObjectOpenHashMap<>(10000);

        IdTriple query = new IdTriple(0L, 0L, 0L);
        for (long object : selection) {
            // Mirrors the outgoing pass: only the object of the reused query changes, and the
            // subjects of the returned triples are collected.
            query.setObject(object);

            KeyIndexBuilder type = new KeyIndexBuilder(query, true, indices).setInclusive(false);
            SizedTripleIterator<IdTriple> iterator = type.openIndex().open();

            long currentRelation = -1;
            RoaringBitmap bitmap = null;
            while (iterator.hasNext()) {
                IdTriple triple = iterator.next();

                if (currentRelation != triple.getPredicate()) {
                    currentRelation = triple.getPredicate();
                    bitmap = map.computeIfAbsent(currentRelation, k -> new RoaringBitmap());
                }

                bitmap.add((int) triple.getSubject());
            }
        }

        return map;
    }
}
