package de.cybenix.semspect.store.persistence;

import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.rdf2.OwlVocabulary;
import de.cybenix.rdf2.RdfVocabulary;
import de.cybenix.rdf2.RdfsVocabulary;

import java.util.List;
import java.util.stream.Stream;

/**
 * The statements that every store is built with besides its RDF sources: the axiomatic RDF, RDFS
 * and OWL triples, and the store's own artificial top property and class for untyped resources,
 * which the property hierarchy and the representative index look up as subjects.
 */
public final class DefaultPreprocessingSteps {

    public static final String TOP_PROPERTY = "http://www.semspect.de/topProperty";
    public static final String NO_CLASS = "http://www.semspect.de/NoClass";

    public static final List<StringTriple> defaultSteps = Stream.of(
                    RdfVocabulary.RDF_TRIPLES,
                    RdfsVocabulary.RDFS_TRIPLES,
                    OwlVocabulary.OWL_TRIPLES,
                    List.of(StringTriple.of(TOP_PROPERTY, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                                    "http://www.w3.org/1999/02/22-rdf-syntax-ns#Property"),
                            StringTriple.of(NO_CLASS, "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                                    "http://www.w3.org/2000/01/rdf-schema#Class")))
            .flatMap(List::stream)
            .toList();

    private DefaultPreprocessingSteps() {
    }
}
