package de.cybenix.shortening;

import java.io.Closeable;

/**
 * Maps IRIs of at least {@link #getMaxLengthThreshold()} characters to a short form. The short form
 * of an IRI is always the same, so a term can be looked up by shortening it again.
 */
public interface UriShortener extends Closeable {

    int getMaxLengthThreshold();

    /**
     * @return the short form of a long IRI, any other IRI as it is; nothing is stored
     */
    String shortenWithoutStore(String iri);
}
