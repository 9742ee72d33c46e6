/*
 * Copies a quad into one reused result cell, passing the input's object first and its subject
 * third to set, with the fourth and fifth values unchanged.
 */
package de.cybenix.filter;

import de.cybenix.rdf.bitmap.quadruples.Cell;

import java.util.function.Function;

public class QuadCopyFunction implements Function<Cell, Cell> {
    /**
     * The same instance is returned by every call, so a caller must copy it before the next apply.
     */
    private Cell result = new Cell();

    public Cell copyQuad(Cell input) {
        result.set(input.getObject(),
                input.getPredicate(),
                input.getSubject(),
                input.getFourthValue(),
                input.getFifthValue());
        return result;
    }

    @Override
    public Cell apply(Cell t) {
        return copyQuad(t);
    }
}
