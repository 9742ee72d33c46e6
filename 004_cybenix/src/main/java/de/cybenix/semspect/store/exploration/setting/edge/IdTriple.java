/*
 * Holds a triple's context, predicate and object ids with an edge direction, and provides
 * ordering, equality and hashing over all four fields. toDescriptor converts it to a DirectedTerm
 * through a TermDictionary. compareTo delegates to compareTriples, so sorted collections order
 * first by context.
 */
package de.cybenix.semspect.store.exploration.setting.edge;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import lombok.Getter;
import lombok.Setter;

/**
 * Represents a triple of the format {@code subject predicate object} stored as numeric id values.
 */
public class IdTriple implements Comparable
{
    /**
     * Boxed ids stay null after the no-arg constructor until set, and equals, hashCode and
     * compareTriples then throw.
     */
    @Getter @Setter
    private Long contextId;

    @Getter @Setter
    private Long predicateId;

    @Getter @Setter
    private Long objectId;

    /**
     * Direction of the edge described by this triple.
     */
    @Getter @Setter
    private EdgeDirection direction;

    public IdTriple(){

    }

    /**
     * Parameter order is predicate, object, direction, context; the primitives are autoboxed, so
     * all four fields are set.
     */
    public IdTriple(long predicate, long object, EdgeDirection direction, long contextId){
        this.predicateId = predicate;
        this.objectId = object;
        this.contextId = contextId;
        this.direction = direction;
    }

    /**
     * Sorts by context, then predicate, then object, then direction. The ids are unboxed,
     * so a null id throws.
     */
    public int compareTriples(IdTriple other){
        int cmp = Long.compare(this.getContextId(), other.getContextId());
        if(cmp == 0){
            cmp = this.getPredicateId().compareTo(other.getPredicateId());
            if(cmp == 0){
                cmp = this.getObjectId().compareTo(other.getObjectId());
                if(cmp == 0){
                    cmp = this.getDirection().compareTo(other.getDirection());
                }
            }
        }
        return cmp;
    }

    @Override
    public boolean equals(Object other){
        // Uses instanceof rather than a class check, and unboxes this side's ids, so a null id
        // here throws.
        if(other instanceof IdTriple){
            IdTriple otherTriple = (IdTriple) other;
            return this.getContextId().equals(otherTriple.getContextId()) &&
                   this.getPredicateId().equals(otherTriple.getPredicateId()) &&
                   this.getObjectId().equals(otherTriple.getObjectId()) &&
                   this.getDirection() == otherTriple.getDirection();
        }else{
            return false;
        }
    }

    @Override
    public int hashCode(){
        int result = 17;
        // intValue keeps only the low 32 bits, so ids 1 and 4294967297 contribute the same value;
        // equals still tells them apart. With all ids 0 and direction ordinal 0, the result is
        // 17*31^4 = 15699857.
        result = 31 * result + this.getContextId().intValue();
        result = 31 * result + this.getPredicateId().intValue();
        result = 31 * result + this.getObjectId().intValue();
        return 31 * result + this.direction.ordinal();
    }


    /**
     * The predicate's term goes into the descriptor's subject and the object's term into its
     * object; the context id is not carried over.
     */
    public DirectedTerm toDescriptor(TermDictionary dictionary){
        var desc = new DirectedTerm();
        desc.setSubject(dictionary.getTerm(this.getPredicateId(), TripleRole.PREDICATE).toString());
        desc.setObject(dictionary.getTerm(this.getObjectId(), TripleRole.OBJECT).toString());
        desc.setDirection(this.getDirection());
        return desc;
    }


    @Override
    public int compareTo(Object other){
        // Casts without checking, so a non-IdTriple argument throws ClassCastException.
        return compareTriples((IdTriple) other);
    }
}
