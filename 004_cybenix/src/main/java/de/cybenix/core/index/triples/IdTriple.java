/*
 * Holds one triple as three long identifiers in slots named subject, predicate and object, with
 * access by position, by role and by slot name. A value of zero or below counts as unbound when
 * building a pattern, and a negative value makes BitmapTriples.matches return no results. The
 * instance is mutable and is reused as scratch by the builders and iterators, which overwrite its
 * slots for every triple.
 */
package de.cybenix.core.index.triples;

import de.cybenix.dictionary.build.TermDictionary;

import java.util.Objects;

public class IdTriple {
    protected long subject;
    protected long predicate;
    protected long object;

    public IdTriple() {
        this.subject = 0;
        this.predicate = 0;
        this.object = 0;
    }

    public IdTriple(long subject, long predicate, long object) {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
    }

    public IdTriple(IdTriple original) {
        this.subject = original.getSubject();
        this.predicate = original.getPredicate();
        this.object = original.getObject();
    }

    /**
     * Positions 0, 1 and 2 match the TripleRole indexes, which TripleOrder.compareTriples relies
     * on; any other index throws.
     */
    public long get(int index) {
        switch (index) {
            case 0: return subject;
            case 1: return predicate;
            case 2: return object;
        }
        throw new IllegalArgumentException("Invalid triple component position: " + index);
    }

    /**
     * Positional names of the three components: first is the subject slot, second the predicate
     * slot, third the object slot, in whatever order the triple was reordered to.
     */
    public long getFirst() {
        return subject;
    }

    public long getSecond() {
        return predicate;
    }

    public long getThird() {
        return object;
    }

    public void setFirst(long first) {
        this.subject = first;
    }

    public void setSecond(long second) {
        this.predicate = second;
    }

    public void setThird(long third) {
        this.object = third;
    }

    public long getSubject() {
        return subject;
    }

    public long getPredicate() {
        return predicate;
    }

    public long getObject() {
        return object;
    }

    public void setSubject(long subject) {
        this.subject = subject;
    }

    public void set(TripleRole role, long value) {
        switch (role) {
            case SUBJECT: subject = value; break;
            case PREDICATE: predicate = value; break;
            case OBJECT: object = value; break;
        }
    }

    public void setPredicate(long predicate) {
        this.predicate = predicate;
    }

    public void setObject(long object) {
        this.object = object;
    }

    public boolean hasNegative() {
        return subject < 0 || predicate < 0 || object < 0;
    }

    /**
     * Builds a three-letter key with one letter per slot, where a value of zero or less gives '?';
     * for example (5, 0, 9) gives "S?O". After reordering, the letters still name slots, not
     * roles.
     */
    public String toPattern() {
        StringBuilder p = new StringBuilder();
        if (subject <= 0) {
            p.append("?");
        } else {
            p.append("S");
        }

        if (predicate <= 0) {
            p.append("?");
        } else {
            p.append("P");
        }

        if (object <= 0) {
            p.append("?");
        } else {
            p.append("O");
        }

        return p.toString();
    }

    public void setAll(long subject, long predicate, long object) {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means an instance of a subclass never equals a plain IdTriple.
        if (o == null || getClass() != o.getClass()) return false;
        IdTriple idTriple = (IdTriple) o;
        return subject == idTriple.subject &&
                predicate == idTriple.predicate &&
                object == idTriple.object;
    }

    @Override
    public int hashCode() {
        return Objects.hash(subject, predicate, object);
    }

    @Override
    public String toString() {
        return "(" + subject + ", " + predicate + ", " + object + ")";
    }

    /**
     * Gives the same result as hasNegative, but with non-short-circuit operators, so all three
     * comparisons always run.
     */
    public boolean hasNegativeEager() {
        return subject < 0 | predicate < 0 | object < 0;
    }

    /**
     * True only when all three slots are zero, the state the no-argument constructor creates.
     */
    public boolean isEmpty() {
        return (this.subject == 0) && (this.predicate == 0) && (this.object == 0);
    }

    /**
     * Looks up each slot with its own role; a term that the dictionary returns as null stays null
     * in the result.
     */
    public StringTriple decode(TermDictionary dictionary) {
        CharSequence s = dictionary.getTerm(subject, TripleRole.SUBJECT);
        CharSequence p = dictionary.getTerm(predicate, TripleRole.PREDICATE);
        CharSequence o = dictionary.getTerm(object, TripleRole.OBJECT);
        
        return StringTriple.of(s != null ? s.toString() : null, p != null ? p.toString() : null, o != null ? o.toString() : null);
    }

    public void copyFrom(IdTriple original) {
        this.subject = original.getSubject();
        this.predicate = original.getPredicate();
        this.object = original.getObject();
    }

    /**
     * Compares the three values through the getters, without the null and class checks of equals.
     */
    public boolean sameAs(IdTriple other) {
        return this.getSubject() == other.getSubject()
                && this.getPredicate() == other.getPredicate()
                && this.getObject() == other.getObject();
    }
}
