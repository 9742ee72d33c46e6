/*
 * Adds a long position to a quad and carries it through copying, equality, hashing and printing.
 * The copy methods choose by runtime type. A PositionedQuad source copies all five values. Any
 * other quad copies four and leaves this position unchanged. A plain triple falls through to the
 * inherited triple copy.
 */
package de.cybenix.bitmap.quad;

import de.cybenix.core.index.triples.IdTriple;

import java.util.Objects;

public class PositionedQuad extends OrderedQuad {
    protected long position;

    public PositionedQuad(long subject, long predicate, long object, long fourth, long position) {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
        this.fourth = fourth;
        this.position = position;
    }

    public PositionedQuad() {
        this.subject = 0L;
        this.predicate = 0L;
        this.object = 0L;
        this.fourth = 0L;
        this.position = 0L;
    }

    public PositionedQuad(PositionedQuad quad) {
        this.subject = quad.getSubject();
        this.predicate = quad.getPredicate();
        this.object = quad.getObject();
        this.fourth = quad.getFourth();
        this.position = quad.getPosition();
    }

    /**
     * The position is not copied and stays at its default 0.
     */
    public PositionedQuad(OrderedQuad quad) {
        this.subject = quad.getSubject();
        this.predicate = quad.getPredicate();
        this.object = quad.getObject();
        this.fourth = quad.getFourth();
    }

    public long getPosition() {
        return this.position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void set(long subject, long predicate, long object, long fourth, long position) {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
        this.fourth = fourth;
        this.position = position;
    }

    @Override
    public String toString() {
        // Example output: (1, 2, 3, 0) - Position: 7.
        return super.toString() + " - Position: " + this.position;
    }

    @Override
    public void copyFrom(IdTriple triple) {
        if (triple instanceof PositionedQuad) {
            this.copyFromPositioned((PositionedQuad)triple);
        } else if (triple instanceof OrderedQuad) {
            // Dispatches to copyFrom(OrderedQuad) below, whose instanceof check fails here, so
            // only the four components change.
            this.copyFrom((OrderedQuad)triple);
        } else {
            // Reaches OrderedQuad.copyFrom(IdTriple), which hands a non-quad to the triple copy.
            super.copyFrom(triple);
        }

    }

    @Override
    public void copyFrom(OrderedQuad other) {
        if (other instanceof PositionedQuad) {
            this.copyFromPositioned((PositionedQuad)other);
        } else {
            super.copyFrom(other);
        }

    }

    public void copyFromPositioned(PositionedQuad other) {
        this.subject = other.getSubject();
        this.predicate = other.getPredicate();
        this.object = other.getObject();
        this.fourth = other.getFourth();
        this.position = other.getPosition();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            // Both classes check getClass first, so this runs the four-component comparison before
            // comparing position.
            if (!super.equals(o)) {
                return false;
            } else {
                PositionedQuad that = (PositionedQuad)o;
                return this.position == that.position;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.position);
    }
}
