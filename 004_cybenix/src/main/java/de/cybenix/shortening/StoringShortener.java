package de.cybenix.shortening;

/**
 * A shortener that also keeps the full form of each IRI it shortens.
 */
public interface StoringShortener extends UriShortener {

    /**
     * @return the short form of a long IRI, whose full form is stored; any other IRI as it is
     */
    String shortenAndStore(String iri);
}
