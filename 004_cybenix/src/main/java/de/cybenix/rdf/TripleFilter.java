/*
 * Whether to drop RDF, RDFS and OWL meta statements or keep all triples.
 */
package de.cybenix.rdf;

public enum TripleFilter {
    WITHOUT_RDF_RDFS_OWL_META_STATEMENTS, ALL_TRIPLES
}
