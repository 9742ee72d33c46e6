package de.cybenix.a.c.dictionary;

import de.cybenix.dictionary.build.TermIndex;
import de.cybenix.rdf.DataType;

import java.util.Iterator;

/**
 * Collects terms and builds a term index from them.
 *
 * @param <S> the class of terms added to this factory
 */
public interface DictionaryFactory<S extends Comparable<? super S>, T extends TermIndex<S>> {

    long add(S term);

    DictionaryFactory<S, T> addAll(Iterator<S> values);

    T build();

    /**
     * Only the front-coded builder receives the capacity. An unknown mode throws
     * IllegalArgumentException carrying the mode name.
     */
    static DictionaryFactory<String, ?> create(EncodingMode mode, long capacity) {
        switch (mode) {
            case PLAIN_FRONT_CODING:
                return new FrontCodedStringBuilder(capacity);
            case UNCOMPRESSED_STRINGS:
                return new SortedDictionary<>(DataType.STRING);
            default:
                throw new IllegalArgumentException(mode.toString());
        }
    }
}
