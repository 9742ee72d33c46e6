/*
 * Maps a triple to its subject, predicate or object id, whichever component the constructor fixed,
 * for use as a key or value extractor in streams.
 */
package de.cybenix.filter;

import de.cybenix.rdf.data.triples.Triple2;
import de.cybenix.rdf.data.triples.TripleComponent;

import java.util.function.Function;

public class TripleComponentSelector<E extends Triple2> implements Function<E, Long> {


    private final TripleComponent component;

    public TripleComponentSelector(TripleComponent component) {
        this.component = component;
    }

    public Long selectComponent(E input) {
        switch (component) {
            case SUBJECT:
                return input.getSubject();
            case PREDICATE:
                return input.getPredicate();
            case OBJECT:
                return input.getObject();
        }
        // Reached for any component value not handled by the cases above; an unknown component
        // fails each call rather than returning null.
        throw new IllegalArgumentException();
    }

    @Override
    public Long apply(E t) {
        return selectComponent(t);
    }
}
