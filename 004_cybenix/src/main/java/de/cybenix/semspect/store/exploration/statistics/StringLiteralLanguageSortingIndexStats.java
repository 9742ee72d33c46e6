package de.cybenix.semspect.store.exploration.statistics;

import de.cybenix.dictionary.build.SortingIndex;

/**
 * Statistics on the language sensitive sorting index of string literals: its language and the
 * number of literals it orders.
 */
public class StringLiteralLanguageSortingIndexStats {

    /**
     * Transient so the index stays out of the serialized form.
     */
    private transient SortingIndex sortingIndex;

    private String languageTag;
    private long numberOfSortedLiterals;

    private StringLiteralLanguageSortingIndexStats() {
    }

    public StringLiteralLanguageSortingIndexStats(SortingIndex sortingIndex) {
        this.sortingIndex = sortingIndex;
        init();
    }

    private void init() {
        this.languageTag = this.sortingIndex.getLocale().toLanguageTag();
        this.numberOfSortedLiterals = this.sortingIndex.getSize();
    }

    public String getLanguageTag() {
        return languageTag;
    }

    public long getNumberOfSortedLiterals() {
        return numberOfSortedLiterals;
    }
}
