package de.cybenix.filter;

import de.cybenix.rdf.bitmap.quadruples.Cell;

import java.util.function.Predicate;

public class DistinctQuadPredicate implements Predicate<Cell> {

    /**
     * Remembers only the last accepted quad, so only consecutive repeats are dropped. Full
     * deduplication needs sorted input.
     */
    private final Cell lastValue = new Cell();

    /**
     * Accepts a quad only if it differs from the previously accepted one,
     * which is then remembered.
     *
     * @return filter response
     */
    public boolean testNew(Cell stmt){
        if(lastValue.equals(stmt)){
            return false;
        } else {
            // Copied into its own instance, so the caller may reuse stmt.
            lastValue.copyFrom(stmt);
            return true;
        }
    }

    @Override
    public boolean test(Cell t) {
        return testNew(t);
    }
}
