package de.cybenix.a.c.dictionary;

import java.util.Iterator;

/**
 * A section of string terms that collects terms while open and answers in sorted order once
 * sealed, as the input of a front-coded section. Ids are 1-based and 0 means absent.
 */
public interface FrontCodedDictionary {

    /**
     * @return the summed length of all terms
     */
    long totalLength();

    long size();

    /**
     * @return the terms in sorted order, or null while the section is not sorted
     */
    Iterator<String> sortedIterator();

    Iterator<String> unsortedIterator();

    /**
     * @return the id of the term, added if absent
     */
    long indexOf(String term);

    void remove(String term);

    /**
     * Sorts the terms; no term is added afterwards.
     */
    void seal();

    boolean isSorted();

    void clear();

    /**
     * @return the id of the key, 0 if absent
     */
    long indexOfKey(Comparable key);

    Comparable getTerm(long id);
}
