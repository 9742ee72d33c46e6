/*
 * Keeps terms in memory as UTF-8 byte keys, with a hash map from key to 1-based id and a list in
 * which id n sits at index n - 1. indexOf gives each new term the next id in arrival order, while
 * lookup only reads. seal sorts the keys by unsigned byte order and renumbers them from 1 to n,
 * and the floor and ceiling binary searches rely on that order.
 */
package de.cybenix.a.c.dictionary;

import de.cybenix.dictionary.build.TermIndex;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class MemoryDictionary implements FrontCodedDictionary, TermIndex<String> {

    boolean sorted;
    private Object2LongOpenHashMap<Utf8Bytes> index;
    private List<Utf8Bytes> strings;
    private int totalLength;

    public MemoryDictionary() {
        this.index = new Object2LongOpenHashMap<>();
        // -1 marks an absent key, because real ids start at 1.
        this.index.defaultReturnValue(-1L);
        this.strings = new ArrayList<>();
        this.totalLength = 0;
    }

    public long lookup(String term) {
        Utf8Bytes key = new Utf8Bytes(term.getBytes(StandardCharsets.UTF_8));
        long id = index.getLong(key);
        return id == -1L ? 0L : id;
    }

    public String getString(long id) {
        Utf8Bytes utf8 = getUtf8(id);
        return utf8 == null ? null :
                utf8.toString();
    }

    public Utf8Bytes getUtf8(long id) {
        return id <= 0L ? null : strings.get((int) id - 1);
    }

    @Override
    public long totalLength() {
        return (long) totalLength;
    }

    @Override
    public long size() {
        return (long) strings.size();
    }

    @Override
    public Iterator<String> sortedIterator() {
        return !sorted ? null :
                unsortedIterator();
    }

    @Override
    public Iterator<String> unsortedIterator() {
        return strings.stream().map(Utf8Bytes::toString).iterator();
    }

    @Override
    public long indexOf(String string) {
        // Example on an empty dictionary: indexOf of a gives 1, of b gives 2, and of a again gives
        // 1.
        Utf8Bytes key = new Utf8Bytes(string.getBytes(StandardCharsets.UTF_8));
        long id = index.getLong(key);
        if (id != -1L)
            return id;

        // add new string
        strings.add(key);
        long index = strings.size();
        this.index.put(key, index);
        // Adds the string's UTF-16 char count, not its UTF-8 byte count.
        totalLength += string.length();
        sorted = false;
        return strings.size();
    }

    @Override
    public void remove(String term) {
        Utf8Bytes key = new Utf8Bytes(term.getBytes(StandardCharsets.UTF_8));
        // Only the map loses the key; the list still holds it and size() still counts it until
        // seal rebuilds the list from the map's keys.
        index.removeLong(key);
        sorted = false;
    }

    @Override
    public void seal() {
        // sort string list and rebuild index
        this.strings = new ArrayList<>(this.index.size());
        this.strings.addAll(this.index.keySet());
        this.strings.sort(Comparator.naturalOrder());

        // rebuild index
        for (long i = 1; i <= this.size(); ++i) {
            this.index.put(getUtf8(i), i);
        }
        sorted = true;
    }

    @Override
    public boolean isSorted() {
        return sorted;
    }

    @Override
    public void clear() {
        this.strings.clear();
        this.index.clear();
        totalLength = 0;
        this.sorted = false;
    }

    public void close() {
        this.index = null;
        this.strings = null;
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
        return unsortedIterator();
    }

    /**
     * As in SortedDictionary: the id of the last term less than or equal to the given one, 0 if
     * none. Only meaningful once sealed.
     */
    @Override
    public long addOrGetId(String term) {
        // When the key is absent, binarySearch returns -(insertion point) - 1, and -pos - 2 is the
        // insertion point minus one, the last smaller term. With a, c, e and key d, -3 becomes 1,
        // giving id 2 for c; a key below a gives -1 and so 0.
        int pos = Collections.binarySearch(strings, new Utf8Bytes(term.getBytes(StandardCharsets.UTF_8)), Utf8Bytes::compareWith);
        if (pos < 0) {
            pos = -pos - 2;
        }
        return pos < 0 || pos >= strings.size() ? 0L : pos + 1L;
    }

    /**
     * As in SortedDictionary: the id of the first term greater than or equal to the given one, 0 if
     * none. Only meaningful once sealed.
     */
    @Override
    public long getIdIfPresent(String term) {
        // -pos - 1 is the insertion point, the first larger term: key d in a, c, e gives 2, which
        // is id 3 for e; a key above e gives 3 and so 0.
        int pos = Collections.binarySearch(strings, new Utf8Bytes(term.getBytes(StandardCharsets.UTF_8)), Utf8Bytes::compareWith);
        if (pos < 0) {
            pos = -pos - 1;
        }
        return pos >= strings.size() ? 0L : pos + 1L;
    }

}
