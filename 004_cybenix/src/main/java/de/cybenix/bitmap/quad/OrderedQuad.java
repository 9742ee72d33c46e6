/*
 * Extends an id triple with a fourth long component, giving a quad that can be read by position,
 * reordered, compared and converted to terms. Positions 0 to 3 in get match the OrderComponent
 * codes, and SortOrder relies on this to compare and rearrange quads. A component of 0 or less
 * counts as unbound in toQuadPattern, while any negative component makes hasNegativeEager true,
 * which the index's select treats as having no matches.
 */
package de.cybenix.bitmap.quad;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;

import java.util.Objects;

public class OrderedQuad extends IdTriple {
    /**
     * Id of the fourth component; toStringQuad resolves it with the subject role.
     */
    protected long fourth;

    public OrderedQuad(long subject, long predicate, long object, long fourth) {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
        this.fourth = fourth;
    }

    public OrderedQuad() {
        this.subject = 0L;
        this.predicate = 0L;
        this.object = 0L;
        this.fourth = 0L;
    }

    public OrderedQuad(OrderedQuad quad) {
        this.subject = quad.getSubject();
        this.predicate = quad.getPredicate();
        this.object = quad.getObject();
        this.fourth = quad.getFourth();
    }

    public long getFourth() {
        return this.fourth;
    }

    public void setFourth(long fourth) {
        this.fourth = fourth;
    }

    public void set(long subject, long predicate, long object, long fourth) {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
        this.fourth = fourth;
    }

    public void setComponent(OrderComponent c, long value) {
        switch(c) {
            case SUBJECT:
                this.subject = value;
                break;
            case PREDICATE:
                this.predicate = value;
                break;
            case OBJECT:
                this.object = value;
                break;
            case STATEMENT:
                this.fourth = value;
        }

    }

    @Override
    public boolean hasNegativeEager() {
        // The non-short-circuit | evaluates all four comparisons; the result is true if any
        // component is below zero.
        return this.subject < 0L | this.predicate < 0L | this.object < 0L | this.fourth < 0L;
    }

    // '?' marks an unbound component
    public String toQuadPattern() {
        // Example: (5,0,7,-1) gives "S?O?", because 0 and negatives both count as unbound; a bound
        // fourth slot is marked A.
        StringBuilder b = new StringBuilder();
        if (this.subject <= 0L) {
            b.append("?");
        } else {
            b.append("S");
        }

        if (this.predicate <= 0L) {
            b.append("?");
        } else {
            b.append("P");
        }

        if (this.object <= 0L) {
            b.append("?");
        } else {
            b.append("O");
        }

        if (this.fourth <= 0L) {
            b.append("?");
        } else {
            b.append("A");
        }

        return b.toString();
    }

    @Override
    public long get(int boundTripleRole) {
        // Positions follow the OrderComponent codes, which lets SortOrder.compareQuads fetch
        // components by code; any other index throws.
        switch(boundTripleRole) {
            case 0:
                return this.subject;
            case 1:
                return this.predicate;
            case 2:
                return this.object;
            case 3:
                return this.fourth;
            default:
                throw new IllegalArgumentException("Invalid quadruple component position: " + boundTripleRole);
        }
    }

    @Override
    public String toString() {
        return "(" + this.subject + ", " + this.predicate + ", " + this.object + ", " + this.fourth + ")";
    }

    public StringQuad toStringQuad(TermDictionary dict) {
        // The fourth id is looked up with the subject role, and only when it is positive;
        // otherwise the string quad gets null there. The other three ids are always looked up.
        return new StringQuad(dict.getTerm(this.subject, TripleRole.SUBJECT).toString(), dict.getTerm(this.predicate, TripleRole.PREDICATE).toString(), dict.getTerm(this.object, TripleRole.OBJECT).toString(), this.fourth > 0L ? dict.getTerm(this.fourth, TripleRole.SUBJECT).toString() : null);
    }

    public void copyFrom(OrderedQuad other) {
        this.subject = other.getSubject();
        this.predicate = other.getPredicate();
        this.object = other.getObject();
        this.fourth = other.getFourth();
    }

    @Override
    public void copyFrom(IdTriple triple) {
        // A quad source copies all four values; the call is virtual, so a PositionedQuad receiver
        // runs its own override.
        if (triple instanceof OrderedQuad) {
            this.copyFrom((OrderedQuad)triple);
        } else {
            super.copyFrom(triple);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            if (!super.equals(o)) {
                return false;
            } else {
                OrderedQuad quad = (OrderedQuad)o;
                return this.fourth == quad.fourth;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Mixes in fourth so that quads equal under equals also share a hash.
        return Objects.hash(super.hashCode(), this.fourth);
    }
}
