package de.cybenix.filter;

import de.cybenix.rdf.data.triples.Triple2;

import java.util.function.Predicate;

public class DistinctTriplePredicate implements Predicate<Triple2> {

    /**
     * Remembers only the last accepted triple, so only consecutive repeats are dropped. Full
     * deduplication needs sorted input.
     */
    private final Triple2 lastValue = new Triple2();

    /**
     * Accepts a triple only if it differs from the previously accepted one,
     * which is then remembered.
     *
     * @return filter response
     */
    public boolean testNew(Triple2 stmt){
        if(lastValue.equals(stmt)){
            return false;
        } else {
            // Copied into its own instance, so the caller may reuse stmt.
            lastValue.copyFrom(stmt);
            return true;
        }
    }

    @Override
    public boolean test(Triple2 t) {
        return testNew(t);
    }
}
