/*
 * Turns an iterator of keys into a flat sequence of key/value pairs by expanding each key into its
 * own value iterator, skipping keys whose expansion is empty. Every returned pair is the same
 * mutable object, overwritten on each step, so callers must copy it before advancing if they keep
 * it.
 */
package de.cybenix.semspect.store.exploration.predicates;

import it.unimi.dsi.fastutil.Pair;
import it.unimi.dsi.fastutil.objects.ObjectObjectMutablePair;

import java.util.Collections;
import java.util.Iterator;
import java.util.function.Function;

public class FlatteningPairIterator<K,V> implements Iterator {

    private final Iterator<K> sourceIterator;
    private final Function<K,Iterator<V>> expander;
    private K currentKey;
    private V currentValue;
    private Iterator<V> currentIterator;
    private final Pair<K,V> pair = new ObjectObjectMutablePair<>(null,null);

    public FlatteningPairIterator(Iterator<K> sourceIterator, Function<K, Iterator<V>> expander) {
        // Starting empty makes the first hasNext or advance pull a key from the source.
        this.currentIterator = Collections.emptyIterator();
        this.sourceIterator = sourceIterator;
        this.expander = expander;
    }

    /**
     * Example: keys a, b with a giving no values and b giving 1: the loop pulls a, finds it empty,
     * pulls b, and sets the current entry to (b, 1). If the source runs dry first,
     * sourceIterator.next() fails, so callers should check hasNext first.
     */
    private void advance() {
        while (!currentIterator.hasNext()) {
            currentKey = sourceIterator.next();
            currentIterator=expander.apply(currentKey);
        }
        currentValue = currentIterator.next();
    }

    @Override
    public boolean hasNext() {
        // This may pull keys and expansions ahead; the state it leaves is what advance then
        // continues from.
        while (!currentIterator.hasNext() && sourceIterator.hasNext()) {
            currentKey = sourceIterator.next();
            currentIterator = expander.apply(currentKey);
        }
        return currentIterator.hasNext();
    }

    // moves ahead, then returns the shared pair filled with the new current entry
    public Pair<K,V> nextPair() {
        advance();
        pair.key(currentKey);
        pair.value(currentValue);
        return pair;
    }

    @Override
    public Object next() {
        // Returns the shared pair as a plain Object because the class implements the raw Iterator
        // type.
        return nextPair();
    }
}
