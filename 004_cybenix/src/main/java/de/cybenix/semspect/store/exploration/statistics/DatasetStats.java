/*
 * Reads the term dictionary's entry, subject, object, shared and predicate counts, and the store's
 * triple count, from a TripleStore. It does this once, at construction, and keeps them as plain
 * numbers. The store and dictionary references are transient, so only the figures survive Java
 * serialization.
 */
package de.cybenix.semspect.store.exploration.statistics;

import de.cybenix.build.TripleStore;
import de.cybenix.dictionary.build.TermDictionary;

public class DatasetStats {

    private transient TripleStore dataset;
    private transient TermDictionary dic;

    private long numberOfDictionaryEntries;
    private long numberOfSbjIDs;
    private long numberOfObjIDs;
    private long numberOfSharedIDs;

    private long numberOfPredIDs;

    private long numberOfRDFDumpTriples;


    public DatasetStats(TripleStore dataset) {
        this.dataset = dataset;
        // The dictionary has to be set before init runs, because five of the six figures are read
        // from it.
        this.dic = dataset.getDictionary2();
        init();
    }

    private DatasetStats() {

    }


    private void init() {
        this.numberOfDictionaryEntries = this.dic.getSize();
        // Taken from getSharedAndSubjectCount, while the shared figure on its own comes from
        // getSharedCount.
        this.numberOfSbjIDs = this.dic.getSharedAndSubjectCount();
        this.numberOfObjIDs = this.dic.getNumberOfObjects();
        this.numberOfSharedIDs = this.dic.getSharedCount();
        this.numberOfPredIDs = this.dic.getPredicateCount();

        // The only figure read from the store itself rather than from its dictionary.
        this.numberOfRDFDumpTriples = this.dataset.count();
    }

    public long getNumberOfDictionaryEntries() {
        return numberOfDictionaryEntries;
    }

    public long getNumberOfSbjIDs() {
        return numberOfSbjIDs;
    }

    public long getNumberOfObjIDs() {
        return numberOfObjIDs;
    }

    public long getNumberOfSharedIDs() {
        return numberOfSharedIDs;
    }

    public long getNumberOfPredIDs() {
        return numberOfPredIDs;
    }


    public long getNumberOfRDFDumpTriples() {
        return numberOfRDFDumpTriples;
    }
}
