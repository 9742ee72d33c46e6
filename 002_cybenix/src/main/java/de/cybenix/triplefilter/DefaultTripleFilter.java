/*
 * Rejects triples whose subject, predicate or object appears on blocklists built from the
 * Vocabulary string collections, resolved to dictionary IDs once at construction. IDs in the atoms
 * set are exempt from the subject, type and object lists but not from the predicate list. Objects
 * are checked against one list for rdf:type triples and against another for all other predicates.
 */
package de.cybenix.triplefilter;

import de.cybenix.store.model.triples.TripleComponent;
import de.cybenix.store.model.triples.Triple2;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.rdf.Vocabulary;

import java.util.Set;
import java.util.stream.Collectors;

/**
 * Filters triples containing elements in the blacklist.
 *
 */
public class DefaultTripleFilter implements TripleFilter {
    // contains the IDs of blacklisted subjects
    private final Set<Long> blockedSubjects;
    // contains the IDs of blacklisted predicates
    private final Set<Long> blockedPredicates;
    // contains the IDs of blacklisted objects of rdf:type triples
    private final Set<Long> blockedObjects;
    // contains the IDs of blacklisted objects of triples whose predicate is not rdf:type
    private final Set<Long> blockedLiterals;

    private final long rdfTypeId;

    private final long rdfsLabelId;

    /**
     * Each string is looked up in the dictionary in the role it is filtered for; types, for
     * example, are looked up as objects.
     */
    public DefaultTripleFilter(CompactDictionary dict, Set<Long> atoms) {
        rdfTypeId = dict.lookupId((CharSequence) "http://www.w3.org/1999/02/22-rdf-syntax-ns#type",
                TripleComponent.PREDICATE);
        rdfsLabelId = dict.lookupId((CharSequence) "http://www.w3.org/2000/01/rdf-schema#label", TripleComponent.PREDICATE);
        blockedSubjects = Vocabulary.filteredSubjects.stream()
                .map(s -> dict.lookupId((CharSequence) s, TripleComponent.SUBJECT))
                .filter(id -> !atoms.contains(id))
                .collect(Collectors.toSet());
        blockedPredicates = Vocabulary.filteredPredicates.stream()
                .map(s -> dict.lookupId((CharSequence) s, TripleComponent.PREDICATE))
                .collect(Collectors.toSet());
        blockedObjects = Vocabulary.filteredTypes.stream()
                .map(s -> dict.lookupId((CharSequence) s, TripleComponent.OBJECT))
                .filter(id -> !atoms.contains(id))
                .collect(Collectors.toSet());
        blockedLiterals = Vocabulary.filteredObjects.stream()
                .map(s -> dict.lookupId((CharSequence) s, TripleComponent.OBJECT))
                .filter(id -> !atoms.contains(id))
                .collect(Collectors.toSet());
    }

    @Override
    public boolean accepts(Triple2 t2) {
        // rdfs:label triples are always kept, and the subject is not checked here, only in
        // acceptsIds. For example, an object ID in blockedObjects is rejected under rdf:type, but
        // under another predicate blockedLiterals decides instead.
        return t2.getPredicate() == rdfsLabelId ||
                (!blockedPredicates.contains(t2.getPredicate())
                        && (t2.getPredicate() != rdfTypeId || !blockedObjects.contains(t2.getObject()))
                        && (t2.getPredicate() == rdfTypeId || !blockedLiterals.contains(t2.getObject())));
    }

    @Override
    public boolean acceptsIds(long s, long p, long o) {
        // Applies all four lists, including the subject list, and makes no exception for
        // rdfs:label.
        return  !blockedSubjects.contains(s)
                && !blockedPredicates.contains(p)
                && (p != rdfTypeId || !blockedObjects.contains(o))
                && (p == rdfTypeId || !blockedLiterals.contains(o));
    }
}
