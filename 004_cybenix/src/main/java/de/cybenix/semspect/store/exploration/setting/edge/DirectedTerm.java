/*
 * Serializable value object pairing a subject string and an object string with an EdgeDirection,
 * mutable through Lombok setters. equals and hashCode both use all three fields, and copy builds a
 * new instance holding the same three values.
 */
package de.cybenix.semspect.store.exploration.setting.edge;

import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.io.Serializable;
import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

public class DirectedTerm
    implements Serializable
{
    @Getter @Setter
    private String subject;

    @Getter @Setter
    private String object;

    @Getter @Setter
    private EdgeDirection direction;

    /**
     * Leaves all three fields null; copy starts from it and fills them in through the setters.
     */
    public DirectedTerm(){

    }

    public DirectedTerm(String subject, EdgeDirection direction, String object){
        this.subject = subject;
        this.direction = direction;
        this.object = object;
    }

    /**
     * The new term shares the same String references, which is enough because strings are
     * immutable.
     */
    public DirectedTerm copy(){
        DirectedTerm term = new DirectedTerm();
        term.setSubject(getSubject());
        term.setObject(getObject());
        term.setDirection(direction);
        return term;
    }

    @Override
    public Object clone(){
        return copy();
    }

    @Override
    public boolean equals(Object o){
        if(this == o){
            return true;
        }
        if((o == null) || (getClass() != o.getClass())) {
            return false;
        }
        DirectedTerm that = (DirectedTerm) o;
        // Direction is an enum, so identity comparison is enough; null strings are handled by
        // Objects.equals.
        return Objects.equals(subject, that.subject) && Objects.equals(object, that.object) &&
               direction == that.direction;
    }

    @Override
    public int hashCode(){
        return Objects.hash(subject, object, direction);
    }
}
