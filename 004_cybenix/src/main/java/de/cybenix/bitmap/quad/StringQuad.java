/*
 * Holds a quad as four strings and converts it to an id quad through a term dictionary, the
 * counterpart of OrderedQuad.toStringQuad; equality, hashing and printing include the fourth
 * string.
 */
package de.cybenix.bitmap.quad;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.core.index.triples.TripleRole;

import java.util.Objects;

public class StringQuad extends StringTriple {
    /**
     * May be null, as toStringQuad leaves it when the id quad's fourth component is 0 or less.
     */
    protected String fourth;

    public StringQuad() {
    }

    public StringQuad(String subject, String predicate, String object, String fourth) {
        this.subject = subject;
        this.predicate = predicate;
        this.object = object;
        this.fourth = fourth;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            if (!super.equals(o)) {
                return false;
            } else {
                StringQuad that = (StringQuad)o;
                return Objects.equals(this.fourth, that.fourth);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.fourth);
    }

    @Override
    public String toString() {
        return "(" + this.subject + ", " + this.predicate + ", " + this.object + ", " + this.fourth + ")";
    }

    public OrderedQuad toOrderedQuad(TermDictionary dict) {
        // The fourth term is looked up with the subject role, matching how toStringQuad resolves
        // it.
        return new OrderedQuad(dict.getId(this.subject, TripleRole.SUBJECT), dict.getId(this.predicate, TripleRole.PREDICATE), dict.getId(this.object, TripleRole.OBJECT), dict.getId(this.fourth, TripleRole.SUBJECT));
    }

    public String getFourth() {
        return this.fourth;
    }

    public void setFourth(String fourth) {
        this.fourth = fourth;
    }
}
