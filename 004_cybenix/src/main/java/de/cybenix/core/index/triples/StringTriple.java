/*
 * Holds a triple as three strings and converts it to identifiers through a TermDictionary, the
 * reverse of IdTriple.decode.
 */
package de.cybenix.core.index.triples;

import de.cybenix.dictionary.build.TermDictionary;

import java.util.Objects;

public class StringTriple {
    protected String subject;
    protected String predicate;
    protected String object;

    /**
     * Leaves all three components null until set or the setters fill them.
     */
    public StringTriple() {}

    public StringTriple(String subject, String predicate, String object) {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
    }

    public static StringTriple of(String subject, String predicate, String object) {
        return new StringTriple(subject, predicate, object);
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getPredicate() {
        return predicate;
    }

    public void setPredicate(String predicate) {
        this.predicate = predicate;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Objects.equals makes null components equal to null, which matches hashCode.
        StringTriple that = (StringTriple) o;
        return Objects.equals(subject, that.subject) &&
                Objects.equals(predicate, that.predicate) &&
                Objects.equals(object, that.object);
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
     * A null component becomes 0, which IdTriple.toPattern reads as unbound, so a partly null
     * StringTriple encodes to a query pattern; every other component takes the identifier for its
     * role.
     */
    public IdTriple encode(TermDictionary dictionary) {
        long s = (subject == null) ? 0 : dictionary.getId(subject, TripleRole.SUBJECT);
        long p = (predicate == null) ? 0 : dictionary.getId(predicate, TripleRole.PREDICATE);
        long o = (object == null) ? 0 : dictionary.getId(object, TripleRole.OBJECT);
        return new IdTriple(s, p, o);
    }

    /**
     * Overwrites all three components at once, so one instance can be reused.
     */
    public void set(String subject, String predicate, String object) {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
    }

}
