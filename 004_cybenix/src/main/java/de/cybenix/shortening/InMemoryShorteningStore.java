/*
 * Shortener whose short-to-full pairs live in a map in memory, which its serializer writes out
 * whole. close has nothing to release.
 */
package de.cybenix.shortening;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the full form of each shortened IRI in memory.
 */
public class InMemoryShorteningStore extends AbstractShortener {

    final Map<String, String> fullForms;

    public InMemoryShorteningStore(int threshold, String scheme) {
        this(threshold, scheme, new ConcurrentHashMap<>());
    }

    InMemoryShorteningStore(int threshold, String scheme, Map<String, String> fullForms) {
        super(threshold, scheme);
        this.fullForms = fullForms;
    }

    @Override
    protected void store(String shortIri, String iri) {
        // putIfAbsent keeps the first full form when two IRIs yield the same short form.
        fullForms.putIfAbsent(shortIri, iri);
    }

    @Override
    public void close() {
    }
}
