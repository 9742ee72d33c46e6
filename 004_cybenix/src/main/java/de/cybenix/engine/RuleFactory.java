package de.cybenix.engine;

import de.cybenix.build.TripleStore;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;

import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class RuleFactory {
    /**
     * The rules read the closure's indexes each time they are applied, so edges added later in the
     * run also count; a new edge is also applied to the triples already held. A predicate with no
     * index entry derives nothing.
     */
    public static List<Rule<PropertyClosure, IdTriple>> propertyRules(TripleStore dataset) {
        var dictionary = dataset.getDictionary2();
        var subPropertyOf = dictionary.getId("http://www.w3.org/2000/01/rdf-schema#subPropertyOf", TripleRole.PREDICATE);
        var inverseOf = dictionary.getId("http://www.w3.org/2002/07/owl#inverseOf", TripleRole.PREDICATE);

        // (s, p, o) and p subPropertyOf q yield (s, q, o), whichever of the two comes first
        var subPropRule = (Rule<PropertyClosure, IdTriple>) (closure, t) -> Stream.concat(closure.getSubPropertyIndex().getOrDefault(t.getPredicate(), Collections.emptySet()).stream()
                .map(prop -> new IdTriple(t.getSubject(), prop, t.getObject())), t.getPredicate() != subPropertyOf ? Stream.<IdTriple>empty()
                : closure.getItems().stream().filter(d -> d.getPredicate() == t.getSubject()).map(d -> new IdTriple(d.getSubject(), t.getObject(), d.getObject())));

        // (s, p, o) and p inverseOf q yield (o, q, s), whichever of the two comes first
        var inverseRule = (Rule<PropertyClosure, IdTriple>) (closure, t) -> Stream.concat(closure.getInverseIndex().getOrDefault(t.getPredicate(), Collections.emptySet()).stream()
                .map(prop -> new IdTriple(t.getObject(), prop, t.getSubject())), t.getPredicate() != inverseOf ? Stream.<IdTriple>empty()
                : closure.getItems().stream().filter(d -> d.getPredicate() == t.getSubject()).map(d -> new IdTriple(d.getObject(), t.getObject(), d.getSubject())));


        return List.of(subPropRule, inverseRule);
    }
}
