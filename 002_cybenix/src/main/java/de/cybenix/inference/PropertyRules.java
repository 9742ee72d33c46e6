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
        dict.lookupId((CharSequence) "http://www.w3.org/2000/01/rdf-schema#subPropertyOf", TripleComponent.PREDICATE);
        dict.lookupId((CharSequence) "http://www.w3.org/2002/07/owl#inverseOf", TripleComponent.PREDICATE);

        return List.of(
            //SUBP
            (C, t) -> {
                // The key is a subproperty id and the set holds its superproperties. For example,
                // with p subPropertyOf q, the triple (s, p, o) yields (s, q, o). A predicate with
                // no entry yields nothing.
                var tempA = C.getSubPropertyIndex().getOrDefault(t.getPredicate(), Collections.emptySet());
                return tempA.stream().map(e -> new Triple2(t.getSubject(), e, t.getObject()));
            },

            //INVERSE
            (C, t) -> {
                // Subject and object swap. For example, with p inverseOf q, the triple (s, p, o)
                // yields (o, q, s). Only the key side of the inverseOf triple is looked up.
                Stream<Triple2> tempA = C.getInverseIndex().getOrDefault(t.getPredicate(), Collections.emptySet()).stream()
                    .map(e -> new Triple2(t.getObject(), e, t.getSubject()));
                return tempA;
            }
        );
    }
}
