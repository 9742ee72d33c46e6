/*
 * Three query kinds: category query, filter query and hybrid query.
 */
package de.cybenix.rdf;

public enum QueryType {

    CATEGORY_QUERY,
    FILTER_QUERY, HYBRID_QUERY

}
