/*
 * Shared constants: RDF namespace IRIs, the default exploration user name, and property lists for
 * labels, descriptions, ontology types and images built from those namespaces.
 */
package de.cybenix.semspect.server.backend.rdf;

import de.cybenix.rdf2.RdfSupport;

import java.util.List;
import java.util.stream.Stream;

import org.eclipse.rdf4j.model.ValueFactory;
import org.eclipse.rdf4j.model.vocabulary.DCTERMS;
import org.eclipse.rdf4j.model.vocabulary.VOID;

public class RdfVocabulary {
    public static final String RDFS_NS = "http://www.w3.org/2000/01/rdf-schema#";
    public static final String SKOS_NS = "http://www.w3.org/2004/02/skos/core#";
    public static final String FOAF_NS = "http://xmlns.com/foaf/0.1/";
    public static final String SCHEMA_NS = "http://schema.org/";
    /**
     * Name of the exploration user that DatabaseContext creates in init and later fetches for its
     * queries.
     */
    public static final String DEFAULT_USER = "default_user";
    public static final String RDFS_LABEL = RdfVocabulary.RDFS_NS + "label";
    public static final String RDFS_COMMENT = RdfVocabulary.RDFS_NS + "comment";
    public static final ValueFactory VALUE_FACTORY = RdfSupport.VALUE_FACTORY;
    public static final List<String> LABEL_PROPERTIES = List.of(
            RdfVocabulary.SKOS_NS + "prefLabel",
            RdfVocabulary.RDFS_LABEL,
            RdfVocabulary.SKOS_NS + "altLabel"
    );
    public static final List<String> DESCRIPTION_PROPERTIES = List.of(
            RdfVocabulary.SKOS_NS + "definition",
            RdfVocabulary.RDFS_COMMENT,
            RdfVocabulary.SKOS_NS + "note",
            RdfVocabulary.SKOS_NS + "example"
    );
    /**
     * DatabaseContext.getOntologyDescription gathers the instances of these classes.
     */
    public static final List<String> ONTOLOGY_TYPES = List.of(
            "http://www.w3.org/2002/07/owl#Ontology",
            VOID.DATASET.toString()
    );
    /**
     * Appends dcterms:title after the base label properties; getOntologyDescription reads labels
     * through this list, and toList makes it unmodifiable.
     */
    public static final List<String> EXTENDED_LABEL_PROPERTIES = Stream.concat(
            RdfVocabulary.LABEL_PROPERTIES.stream(), Stream.of(DCTERMS.TITLE.toString())
    ).toList();
    /**
     * Appends dcterms:description after the base description properties, for the same use in
     * getOntologyDescription.
     */
    public static final List<String> EXTENDED_DESCRIPTION_PROPERTIES = Stream.concat(
            RdfVocabulary.DESCRIPTION_PROPERTIES.stream(), Stream.of(DCTERMS.DESCRIPTION.toString())
    ).toList();
    public static final List<String> IMAGE_PROPERTIES = List.of(
            RdfVocabulary.FOAF_NS + "thumbnail",
            RdfVocabulary.FOAF_NS + "depiction",
            RdfVocabulary.SCHEMA_NS + "thumbnailUrl",
            RdfVocabulary.SCHEMA_NS + "image"
    );
}
