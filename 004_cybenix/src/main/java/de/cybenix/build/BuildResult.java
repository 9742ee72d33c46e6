/*
 * Holds final references to the compact dictionary and the bitmap triples from one build, together
 * with the namespace map gathered while parsing. The constructor stores the three objects as
 * given, and the getters return them unchanged.
 */
package de.cybenix.build;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.core.index.triples.BitmapTriples;

import java.util.Map;

/**
 * Container for a {@link CompactDictionary} and {@link BitmapTriples}.
 */
public class BuildResult {

    private final CompactDictionary dictionary;
    private final BitmapTriples triples;
    /**
     * In the one-pass build of DictionaryBuilder this is the triple collector's own namespace map.
     */
    private final Map<String, String> dictionaryMap;

    public BuildResult(CompactDictionary dictionary, BitmapTriples triples, Map<String, String> dictionaryMap) {
        this.dictionary = dictionary;
        this.triples = triples;
        this.dictionaryMap = dictionaryMap;
    }

    public CompactDictionary getDictionary() {
        return dictionary;
    }

    public BitmapTriples getTriples() {
        return triples;
    }

    public Map<String, String> getDictionaryMap() {
        return dictionaryMap;
    }
}
