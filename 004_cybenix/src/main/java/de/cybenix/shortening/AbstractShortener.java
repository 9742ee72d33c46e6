/*
 * Base of the shorteners that keep full forms. Both shorten methods pass IRIs below the threshold
 * through unchanged. shortenAndStore reuses shortenWithoutStore for the short form, then hands the
 * short and full form to the subclass's store, so a stored short form always equals one recomputed
 * later.
 */
package de.cybenix.shortening;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;

/**
 * The short form is the scheme followed by the hex SHA-256 digest of the IRI.
 */
abstract class AbstractShortener implements StoringShortener {

    protected final int threshold;
    protected final String scheme;

    protected AbstractShortener(int threshold, String scheme) {
        this.threshold = threshold;
        this.scheme = scheme;
    }

    @Override
    public int getMaxLengthThreshold() {
        return threshold;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * The test is inclusive: with a threshold of 10, a 10-character IRI is shortened and a
     * 9-character one is returned as it is.
     */
    protected boolean isLong(String iri) {
        return iri.length() >= threshold;
    }

    @Override
    public String shortenWithoutStore(String iri) {
        if (!isLong(iri)) {
            return iri;
        }
        return scheme + Hashing.sha256().hashString(iri, StandardCharsets.UTF_8);
    }

    @Override
    public String shortenAndStore(String iri) {
        if (!isLong(iri)) {
            return iri;
        }
        String shortIri = shortenWithoutStore(iri);
        store(shortIri, iri);
        return shortIri;
    }

    protected abstract void store(String shortIri, String iri);
}
