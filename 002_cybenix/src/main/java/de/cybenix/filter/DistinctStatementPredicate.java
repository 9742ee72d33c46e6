package de.cybenix.filter;

import de.cybenix.rdf.bitmap.quadruples.Annotation;

import java.util.function.Predicate;

public class DistinctStatementPredicate implements Predicate<Annotation> {

    /**
     * Remembers only the last accepted value, so only consecutive repeats are dropped. Full
     * deduplication needs sorted or grouped input.
     */
    private final Annotation lastValue = new Annotation();

    /**
     * Accepts a statement only if it differs from the previously accepted one,
     * which is then remembered.
     *
     * @return filter response
     */
    public boolean testNew(Annotation stmt){
        if(lastValue.equals(stmt)){
            return false;
        } else {
            // Copied into its own instance, so the caller may reuse stmt.
            lastValue.copyFrom(stmt);
            return true;
        }
    }

    @Override
    public boolean test(Annotation t) {
        return testNew(t);
    }
}
