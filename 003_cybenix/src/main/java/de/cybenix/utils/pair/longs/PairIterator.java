package de.cybenix.utils.pair.longs;

import de.cybenix.utils.pair.Pair;

import java.util.Iterator;

/**
 * Iterates over pairs; nextPair gives the next one typed, next gives the same pair untyped.
 */
public interface PairIterator<A, B> extends Iterator<Object> {

    Pair<A, B> nextPair();
}
