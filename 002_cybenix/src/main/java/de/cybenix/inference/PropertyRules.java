package de.cybenix.inference;

import de.cybenix.core.data.triple.Triple2;
import de.cybenix.core.data.triple.TripleComponent;
import de.cybenix.core.ontology.Ontology;
import de.cybenix.dictionary.CompactDictionary;

import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

public class PropertyRules {

    public static List<RuleFunction<InMemoryStore, Triple2>> createRdfsRules(Ontology o) {
        CompactDictionary dict = o.getDictionary();
        var subPropertyOf = dict.lookupId((CharSequence) "http://www.w3.org/2000/01/rdf-schema#subPropertyOf", TripleComponent.PREDICATE);
        var inverseOf = dict.lookupId((CharSequence) "http://www.w3.org/2002/07/owl#inverseOf", TripleComponent.PREDICATE);

        return List.of(
            //SUBP
            (C, t) -> {
                // The key is a subproperty id and the set holds its superproperties. For example,
                // with p subPropertyOf q, the triple (s, p, o) yields (s, q, o). A predicate with
                // no entry yields nothing. A new p subPropertyOf q also applies to the (s, p, o)
                // already stored.
                var tempA = C.getSubPropertyIndex().getOrDefault(t.getPredicate(), Collections.emptySet());
                return Stream.concat(tempA.stream().map(e -> new Triple2(t.getSubject(), e, t.getObject())), t.getPredicate() != subPropertyOf ? Stream.<Triple2>empty()
                    : C.getFacts().stream().filter(d -> d.getPredicate() == t.getSubject()).map(d -> new Triple2(d.getSubject(), t.getObject(), d.getObject())));
            },

            //INVERSE
            (C, t) -> {
                // Subject and object swap. For example, with p inverseOf q, the triple (s, p, o)
                // yields (o, q, s). Only the key side of the inverseOf triple is looked up. A new
                // p inverseOf q also applies to the (s, p, o) already stored.
                Stream<Triple2> tempA = Stream.concat(C.getInverseIndex().getOrDefault(t.getPredicate(), Collections.emptySet()).stream()
                    .map(e -> new Triple2(t.getObject(), e, t.getSubject())), t.getPredicate() != inverseOf ? Stream.<Triple2>empty()
                    : C.getFacts().stream().filter(d -> d.getPredicate() == t.getSubject()).map(d -> new Triple2(d.getObject(), t.getObject(), d.getSubject())));
                return tempA;
            }
        );
    }
}
