/*
 * Stores comparable terms with a hash map from term to 1-based id and a list in which id n sits at
 * index n - 1. It serves both as a term index and as the builder that DictionaryFactory hands out
 * for uncompressed strings. add appends new terms in arrival order, and rebuildIndex sorts all
 * mapped terms and renumbers them. build sorts the dictionary if needed and returns it. Kryo
 * writes and reads type, index, keys and sorted in that order.
 */
package de.cybenix.a.c.dictionary;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import de.cybenix.dictionary.build.TermIndex;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.rdf.DataType;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A dictionary that stores the term to id mapping in a hash map and the terms themselves in a list.
 * To (re-)create the sorted list, call rebuildIndex().
 */
public class SortedDictionary<E extends Comparable<? super E>> implements KryoSerializable, DictionaryFactory, TermIndex<E>, Serializable {

    private DataType type;
    private Object2LongOpenHashMap<E> index;
    private List<E> keys;
    /**
     * Starts false and add only ever clears it, so only rebuildIndex or setSorted(true) marks the
     * list sorted; build on a new dictionary therefore always sorts once.
     */
    private boolean sorted;

    private SortedDictionary() {
    }

    public SortedDictionary(DataType type) {
        this.index = new Object2LongOpenHashMap<>();
        this.index.defaultReturnValue(-1L);
        this.keys = new ArrayList<>();
        this.type = type;
    }

    /**
     * @param s the term to search for
     * @return the id of the term or 0 if it is not present
     */
    public long indexOfString(CharSequence s) {
        // The lexical form is parsed by LiteralConverter first, so the match is on the parsed
        // value and not on the text.
        return idOf((E) LiteralConverter.parseObject(s.toString()));
    }

    /**
     * @param x the term to search for
     * @return the id of the term or 0 if it is not present
     */
    @Override
    public long idOf(E x) {
        long result = this.index.getLong(x);
        return result == -1L ? 0L : result;
    }

    @Override
    public long getIdIfPresent(E x) {
        if (this.keys.isEmpty()) {
            return 0L;
        }
        // Searches a fresh array copy of keys in natural order, so each call copies the list and
        // needs keys to be sorted. With 2, 5, 9 and x = 6, -3 becomes 2, giving the id of 9.
        int pos = Arrays.binarySearch(this.keys.toArray(), x);

        if (pos < 0) {
            pos = -pos - 1;
        }

        if (pos >= this.keys.size()) {
            return 0; // no term is greater than or equal to x
        }

        Comparable result = this.keys.get(pos);
        long id = this.index.getLong(result);
        // A term removed from the map but still in keys has no id and yields 0.
        if (id == -1L) {
            return 0L;
        } else {
            return id;
        }
    }

    @Override
    public long addOrGetId(E x) {

        if (this.keys.isEmpty()) {
            return 0L;
        }
        // -pos - 2 is the insertion point minus one, the last term below x. With 2, 5, 9, x = 6
        // gives 1, the id of 5, and x = 1 gives -1 and so 0.
        int pos = Arrays.binarySearch(this.keys.toArray(), x);
        if (pos < 0) {
            pos = -pos;
            pos -= 2;
        }
        if (pos < 0 || pos >= this.keys.size()) {
            return 0;
        }
        Comparable result = this.keys.get(pos);
        long id = this.index.getLong(result);
        return id == -1L ? 0L : id;
    }

    @Override
    public E getTerm(long idx) {
        // Id n is list index n - 1; ids above size() throw from List.get.
        return idx <= 0L ? null :
                this.keys.get((int) idx - 1);
    }

    public String getString(long idx) {
        return idx <= 0L ? null : LiteralConverter.toLexicalForm(keys.get((int) idx - 1), type);
    }

    @Override
    public long size() {
        return (long) this.keys.size();
    }

    @Override
    public Iterator<E> iterator() {
        // Returns null rather than an empty iterator while the list is unsorted.
        return !this.sorted ? null :
                this.keys.iterator();
    }

    public Iterator<? extends E> unsortedIterator() {
        return this.keys.iterator();
    }

    /**
     * Parses the given lexical form and adds the resulting term.
     */
    public synchronized long parseAndAdd(CharSequence lexicalForm) {
        // Only this entry point is synchronized; direct calls to add are not.
        return add((E) LiteralConverter.parseObject(lexicalForm.toString()));
    }

    @Override
    public long add(Comparable e) {
        // A term already in the map returns its existing id and is not appended.
        long result = this.index.getLong(e);
        if (result != -1L) {
            return result;
        }
        this.keys.add((E) e);

        int size = this.keys.size();

        this.index.put((E) e, this.keys.size());

        if (size > 1) {
            // appending a term smaller than its predecessor breaks the order
            if (this.keys.get(size - 1).compareTo(this.keys.get(size - 2)) < 0) {
                this.sorted = false;
            }
        }
        return (long) this.keys.size();

    }

    public SortedDictionary<E> appendAll(Iterator<E> iterator) {
        iterator.forEachRemaining(this::add);
        return this;
    }

    public SortedDictionary<E> ensureSorted() {
        if (!this.sorted) {
            this.rebuildIndex();
        }

        return this;
    }

    public void remove(CharSequence s) {
        // Removes only the map entry; keys keeps the term until rebuildIndex rebuilds the list
        // from the map.
        this.index.removeLong(LiteralConverter.parseObject(s.toString()));
        this.sorted = false;
    }

    /**
     * Ids change here: the mapped terms are sorted in natural order and renumbered from 1 to n.
     */
    public void rebuildIndex() {
        // sort string list and rebuild index
        this.keys = new ArrayList<>(this.index.size());
        this.keys.addAll(this.index.keySet());
        this.keys.sort(Comparator.naturalOrder());

        // rebuild index
        for (long i = 1; i <= this.size(); ++i) {
            this.index.put(getTerm(i), i);
        }
        this.sorted = true;
    }

    public boolean isSorted() {
        return this.sorted;
    }

    public void setSorted(boolean sorted) {
        this.sorted = sorted;
    }

    public void clear() {
        this.keys.clear();
        this.index.clear();
        this.sorted = false;
    }

    public void close() {
        this.index = null;
        this.keys = null;
    }

    @Override
    public void write(Kryo kryo, Output output) {
        kryo.writeClassAndObject(output, type);
        kryo.writeClassAndObject(output, index);
        kryo.writeClassAndObject(output, keys);
        kryo.writeClassAndObject(output, sorted);
        output.flush();
    }

    @Override
    public void read(Kryo kryo, Input input) {
        // Fields must be read in the same order that write used.
        type = (DataType) kryo.readClassAndObject(input);
        index = (Object2LongOpenHashMap) kryo.readClassAndObject(input);
        keys = (List) kryo.readClassAndObject(input);
        sorted = (Boolean) kryo.readClassAndObject(input);
    }

    @Override
    public TermIndex build() {
        return this.ensureSorted();
    }

    @Override
    public DictionaryFactory addAll(Iterator iterator) {
        return this.appendAll(iterator);
    }
}
