package de.cybenix.semspect.store.exploration.setting.edge;

import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * Targets and direction stay null until setTargetsAndDirection is called. Comparing, equality and
 * toString all need them set.
 */
public class EdgeGroup implements Comparable{

    @Getter @Setter
    private String label;

    @Getter
    private EdgeDirection direction;

    @Getter
    private UnifiedSet<Long> targets;

    /**
     * Orders by target count, then label, then hash code. For example, a group with 3 targets
     * sorts before one with 5 whatever the labels. A null label throws when counts tie.
     */
    public int compareByCount(EdgeGroup other){
        int cmp = Long.compare(targets.size(), other.getTargets().size());
        if(cmp == 0){
            cmp = label.compareTo(other.getLabel());
            if(cmp == 0) {
                cmp = Integer.compare(hashCode(), other.hashCode());
            }
        }
        return cmp;
    }

    @Override
    public boolean equals(Object o){
        if(this == o) {
            return true;
        }
        if((o == null) || (getClass() != o.getClass())){
            return false;
        }
        EdgeGroup edgeGroup = (EdgeGroup) o;
        return Objects.equals(getLabel(), edgeGroup.getLabel()) && Objects.equals(targets, edgeGroup.targets);
    }

    @Override
    public int hashCode(){
        return Objects.hash(getLabel(), targets);
    }

    public void setTargetsAndDirection(UnifiedSet<Long> targets, EdgeDirection direction){
        this.targets = targets;
        this.direction = direction;
    }

    @Override
    public String toString(){
        String dir;
        // Any direction other than OUT prints as incoming.
        if(direction.equals(EdgeDirection.OUT)){
            dir = " --> ";
        }else{
            dir = " <-- ";
        }
        return label + dir + targets.size();
    }

    /**
     * Compares two available edge groups based on the total number of element in the
     * respective edge group sets.
     * @param o the object to compare this instance with.
     * @return  a negative integer, zero, or a positive integer as this object is less than, equal to,
     *          or greater than the specified object.
     */
    @Override
    public int compareTo(Object o){
        return compareByCount((EdgeGroup) o);
    }
}
