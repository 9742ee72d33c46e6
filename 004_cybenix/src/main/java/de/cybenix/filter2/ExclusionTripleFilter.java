/*
 * Decides which triples to keep by testing their dictionary ids against exclusion sets that the
 * constructor builds from vocabulary lists. Ids in keepIfPossible are dropped from the subject,
 * type-object and object exclusions, but not from the predicate exclusions. Each object is checked
 * against one of two sets, chosen by whether the predicate is rdf:type.
 */
package de.cybenix.filter2;

import de.cybenix.graph.dictionary.NodeDictionary;
import de.cybenix.graph.model.triple.Triple;
import de.cybenix.graph.model.triple.TriplePosition;
import de.cybenix.rdf2.RdfVocabulary;

import java.util.Set;
import java.util.stream.Collectors;

public class ExclusionTripleFilter implements TripleFilter {
    private final Set<Long> excludedSubjects;
    private final Set<Long> excludedPredicates;
    private final Set<Long> excludedTypeObjects;
    private final Set<Long> excludedObjects;
    private final long rdfTypeId;
    private final long rdfsLabelId;

    /**
     * Each vocabulary entry is looked up in the position it is checked in, so the same IRI can
     * give different ids for subject, predicate and object.
     */
    public ExclusionTripleFilter(NodeDictionary d, Set<Long> keepIfPossible) {
        rdfTypeId = d.idOf((CharSequence) "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", TriplePosition.PREDICATE);
        rdfsLabelId = d.idOf((CharSequence) "http://www.w3.org/2000/01/rdf-schema#label", TriplePosition.PREDICATE);

        this.excludedSubjects =
                RdfVocabulary.EXCLUDED_SUBJECTS.stream().map(s -> d.idOf((CharSequence) s, TriplePosition.SUBJECT))
                        .filter(l -> !keepIfPossible.contains(l))
                        .collect(Collectors.toSet());

        this.excludedPredicates =
                RdfVocabulary.EXCLUDED_PREDICATES.stream().map(s -> d.idOf((CharSequence) s, TriplePosition.PREDICATE))
                        .collect(Collectors.toSet());

        this.excludedTypeObjects =
                RdfVocabulary.EXCLUDED_TYPE_OBJECTS.stream().map(s -> d.idOf((CharSequence) s, TriplePosition.OBJECT))
                        .filter(l -> !keepIfPossible.contains(l))
                        .collect(Collectors.toSet());

        this.excludedObjects =
                RdfVocabulary.EXCLUDED_OBJECTS.stream().map(s -> d.idOf((CharSequence) s, TriplePosition.OBJECT))
                        .filter(l -> !keepIfPossible.contains(l))
                        .collect(Collectors.toSet());
    }

    @Override
    public boolean acceptsTriple(Triple t) {
        // An rdfs:label triple is accepted before any other check. Otherwise an rdf:type triple is
        // rejected if its object is a type exclusion, and any other triple if its object is a
        // general object exclusion. The subject is not checked here.
        return t.getPredicate() == rdfsLabelId ||
                (!this.excludedPredicates.contains(t.getPredicate())
                        && !(t.getPredicate() == rdfTypeId && this.excludedTypeObjects.contains(t.getObject()))
                        && !(t.getPredicate() != rdfTypeId && this.excludedObjects.contains(t.getObject())));
    }

    @Override
    public boolean acceptsIds(long s, long p, long o) {
        // Unlike acceptsTriple, this also checks the subject and gives rdfs:label no pass.
        return !this.excludedSubjects.contains(s)
                && !this.excludedPredicates.contains(p)
                && !(p == rdfTypeId && this.excludedTypeObjects.contains(o))
                && !(p != rdfTypeId && this.excludedObjects.contains(o));
    }
}
