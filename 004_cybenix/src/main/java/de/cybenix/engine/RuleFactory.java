package de.cybenix.engine;

import de.cybenix.build.TripleStore;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;

import java.util.Collections;
import java.util.List;

public class RuleFactory {
    /**
     * The rules read the closure's indexes each time they are applied, so edges added later in the
     * run also count. A predicate with no index entry derives nothing.
     */
    public static List<Rule<PropertyClosure, IdTriple>> propertyRules(TripleStore dataset) {
        var dictionary = dataset.getDictionary2();
        dictionary.getId("http://www.w3.org/2000/01/rdf-schema#subPropertyOf", TripleRole.PREDICATE);
        dictionary.getId("http://www.w3.org/2002/07/owl#inverseOf", TripleRole.PREDICATE);

        // (s, p, o) and p subPropertyOf q yield (s, q, o)
        var subPropRule = (Rule<PropertyClosure, IdTriple>) (closure, t) -> closure.getSubPropertyIndex().getOrDefault(t.getPredicate(), Collections.emptySet()).stream()
                .map(prop -> new IdTriple(t.getSubject(), prop, t.getObject()));

        // (s, p, o) and p inverseOf q yield (o, q, s)
        var inverseRule = (Rule<PropertyClosure, IdTriple>) (closure, t) -> closure.getInverseIndex().getOrDefault(t.getPredicate(), Collections.emptySet()).stream()
                .map(prop -> new IdTriple(t.getObject(), prop, t.getSubject()));


        return List.of(subPropRule, inverseRule);
    }
}
