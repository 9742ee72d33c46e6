/*
 * Maps a triple to one end, either its subject or its object as fixed at construction, so callers
 * can group or index triples by that node.
 */
package de.cybenix.filter;

import de.cybenix.rdf.data.triples.Triple2;
import de.cybenix.rdf.data.triples.TripleEndpoint;

import java.util.function.Function;

public class TripleEndpointSelector<E extends Triple2> implements Function<E, Long> {

    private final TripleEndpoint endpoint;

    public TripleEndpointSelector(TripleEndpoint endpoint) {
        this.endpoint = endpoint;
    }


    public Long selectEndpoint(E input) {
        switch (endpoint) {
            case SUBJECT:
                return input.getSubject();
            case OBJECT:
                return input.getObject();
        }
        // Any endpoint not handled above, such as a constant outside SUBJECT and OBJECT, fails the
        // call instead of yielding null.
        throw new IllegalArgumentException();
    }

    @Override
    public Long apply(E t) {
        return selectEndpoint(t);
    }
}
