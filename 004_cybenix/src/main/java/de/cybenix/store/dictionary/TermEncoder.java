package de.cybenix.store.dictionary;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermIndex;

/**
 * Assigns IDs to the components of parsed triples while they are collected.
 */
public interface TermEncoder {

    /**
     * Adds the component to the section for its role and returns its ID.
     */
    long encodeComponent(String component, TripleRole role);

    /**
     * @return the predicates encoded so far
     */
    TermIndex<String> getPredicates();
}
