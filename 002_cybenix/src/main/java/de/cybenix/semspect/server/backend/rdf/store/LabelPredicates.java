/*
 * Supplies a selector of three URI tests: an exact match on the RDFS label IRI, or a
 * case-insensitive "name" or "title" anywhere in the URI.
 */
package de.cybenix.semspect.server.backend.rdf.store;

import de.cybenix.semspect.server.core.serialization.PredicateResultSelector;

import java.util.List;
import java.util.function.Predicate;

public class LabelPredicates {

    public static PredicateResultSelector labelPredicates() {
        return PredicateResultSelector.of(List.of(
                (Predicate<String>) uri -> uri.equals("http://www.w3.org/2000/01/rdf-schema#label"),
                (Predicate<String>) uri -> uri.toLowerCase().contains("name"),
                (Predicate<String>) uri -> uri.toLowerCase().contains("title")
        ));
    }

}
