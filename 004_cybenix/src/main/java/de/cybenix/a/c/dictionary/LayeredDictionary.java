/*
 * Hands out term ids from a list of read-only front-coded layers plus one in-memory pending
 * dictionary that collects new terms. indexOf goes through a size-bounded Guava cache whose loader
 * calls lookup; when no layer knows the term, the loader adds it to pending and clears valid.
 * flushPending turns pending into a new layer and empties the cache, because ids cached for
 * pending terms no longer hold. buildFiltered merges every layer in sorted order into one final
 * TermIndex and then drops the layers.
 */
package de.cybenix.a.c.dictionary;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Streams;

import de.cybenix.dictionary.build.TermIndex;
import de.cybenix.a.k.iterator.PredicateIterator;
import de.cybenix.a.k.iterator.SortedMergeIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections4.iterators.IteratorChain;

public class LayeredDictionary implements FrontCodedDictionary, TermIndex<String> {

    private final ArrayList<BlockedDictionary> blocks;
    private final LoadingCache<String, Long> cache;
    private static final int MAX_CACHE_SIZE = 5_000_000;

    FrontCodedDictionary pending;
    boolean valid = true; // true iff all entries present in dictionary, false if pending terms are present

    public LayeredDictionary() {
        blocks = new ArrayList<>();
        pending = new MemoryDictionary();
        IdLoader loader = new IdLoader(this);
        cache = CacheBuilder.newBuilder().maximumSize(MAX_CACHE_SIZE).build(loader);
    }

    /**
     * Calls to indexOf run one at a time, so cache loads that add to pending never overlap each
     * other.
     */
    @Override
    public synchronized long indexOf(String s) {
        return cache.getUnchecked(s);
    }

    @Override
    public void remove(String term) {
        pending.remove(term);
    }

    @Override
    public void seal() {
        pending.seal();
    }

    @Override
    public void clear() {
        blocks.clear();
        pending.clear();
        cache.invalidateAll();
        valid = true;
    }

    @Override
    public boolean isSorted() {
        return valid;
    }

    @Override
    public Iterator<String> unsortedIterator() {
        Collection<Iterator<String>> collection = blocks.stream().map(BlockedDictionary::iterator).collect(Collectors.toList());
        collection.add(pending.unsortedIterator());
        IteratorChain<String> chain = new IteratorChain<>();
        collection.forEach(chain::addIterator);
        return chain;
    }

    /**
     * @param term the term
     * @return the term's id
     */
    public long lookup(String term) {
        // Pending ids are placed after all layer entries, so pending id n becomes n +
        // blockEntryCount(); a layer hit is returned as that layer's own id.
        long id = pending.indexOfKey(term);
        if (id == 0L) {
            for (BlockedDictionary block : blocks) {
                id = block.indexOf(term);
                if (id != 0L)
                    return id;
            }
        }
        return id == 0L ? id : id + blockEntryCount(); // return 0L if not found at all (!)
    }

    public String getString(long id) {
        // Resolves pending terms only. With 100 layer entries, id 103 reads pending id 3, and ids
        // up to 100 give pending a non-positive id, which it answers with null.
        return (String) pending.getTerm(id - blockEntryCount());
    }

    @Override
    public long totalLength() {
        return blockEntryCount() + pending.size();
    }

    @Override
    public long size() {
        return blockEntryCount() + pending.size();
    }

    @Override
    public Iterator<String> sortedIterator() {
        ArrayList<Iterator<String>> list = new ArrayList<>(blocks.stream().map(BlockedDictionary::iterator).collect(Collectors.toList()));
        // Pending holds terms in insertion order, so they are sorted in memory before the merge;
        // the layers are iterated as stored.
        list.add(Streams.stream(pending.unsortedIterator()).sorted().iterator());
        return new SortedMergeIterator(list);
    }

    public void flushPending() {
        pending.seal();
        // Sealing first drops removed terms and orders pending before it is front-coded.
        FrontCodedStringBuilder builder = new FrontCodedStringBuilder(pending.size());
        builder.addStrings(pending.unsortedIterator());
        BlockedDictionary block = builder.buildDictionary();
        blocks.add(block);
        pending = new MemoryDictionary();
        // Cached ids for pending terms were counted against the old pending and must not be served
        // again.
        cache.invalidateAll();
    }

    long blockEntryCount() {
        // Summed over all layers on every call, so each lookup of a pending term walks the whole
        // layer list.
        return blocks.stream().mapToLong(BlockedDictionary::size).sum();
    }

    public TermIndex<String> build(EncodingMode encodingMode) {
        return buildFiltered(encodingMode, s -> true);
    }

    public TermIndex<String> buildFiltered(EncodingMode encodingMode, Predicate<String> predicate) {
        if (pending.size() > 0L) {
            // Moves every pending term into a layer before the merge.
            this.flushPending();
        }
        PredicateIterator iterator = new PredicateIterator(this.sortedIterator(), predicate);
        DictionaryFactory<String, ?> builder = DictionaryFactory.create(encodingMode, this.size());
        builder.addAll(iterator);
        TermIndex dictionary = builder.build();
        // After this, the returned index is the only holder of the layered terms.
        this.blocks.clear();
        return dictionary;
    }

    @Override
    public long indexOfKey(Comparable key) {
        return lookup((String) key);
    }

    @Override
    public String getTerm(long idx) {
        return getString(idx);
    }

    @Override
    public long idOf(String term) {
        return lookup(term);
    }

    @Override
    public Iterator<String> iterator() {
        return sortedIterator();
    }

    /**
     * As in SortedDictionary: the id of the last term less than or equal to the given one, 0 if
     * none.
     */
    @Override
    public long addOrGetId(String term) {
        // Walks the merged sorted sequence from the start with String.compareTo and keeps the last
        // term not above the given one, so the cost is linear in the number of terms.
        String floor = null;
        for (Iterator<String> it = sortedIterator(); it.hasNext(); ) {
            String value = it.next();
            if (value.compareTo(term) > 0)
                break;
            floor = value;
        }
        return floor == null ? 0L : lookup(floor);
    }

    /**
     * As in SortedDictionary: the id of the first term greater than or equal to the given one, 0
     * if none.
     */
    @Override
    public long getIdIfPresent(String term) {
        // Also a linear scan: the first merged term at or above the given one is looked up again
        // to get its id.
        for (Iterator<String> it = sortedIterator(); it.hasNext(); ) {
            String value = it.next();
            if (value.compareTo(term) >= 0)
                return lookup(value);
        }
        return 0L;
    }


}
