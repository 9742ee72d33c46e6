/*
 * Copies a triple into one reused result, passing the input's object first and its subject third
 * to set.
 */
package de.cybenix.filter;

import de.cybenix.rdf.data.triples.Triple2;

import java.util.function.Function;

public class TripleCopyFunction<T extends Triple2> implements Function<T, Triple2> {

    /**
     * Protected so InversePropertyCopyFunction can rewrite the predicate after super.copyTriple.
     */
    protected Triple2 result = new Triple2();

    public Triple2 copyTriple(T input) {
        result.set(input.getObject(), input.getPredicate(), input.getSubject());
        return result;
    }

    @Override
    public Triple2 apply(T t) {
        return copyTriple(t);
    }
}
