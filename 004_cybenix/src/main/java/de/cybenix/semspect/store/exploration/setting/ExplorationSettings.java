/*
 * Mutable bundle of exploration choices: traversal, result ordering, expansion, index scope,
 * triple role and label policy, plus an enabled flag. Lombok generates a getter and setter for
 * each field. equals, hashCode and copy work only on the five values the full constructor takes.
 */
package de.cybenix.semspect.store.exploration.setting;

import de.cybenix.semspect.store.exploration.predecessor.PredecessorApproach;
import de.cybenix.semspect.store.exploration.sortedindex.SequenceMode;
import de.cybenix.semspect.store.exploration.strategy.CountScope;
import de.cybenix.semspect.store.exploration.strategy.ExplorationMode;
import de.cybenix.semspect.store.query.resolution.QueryStrategy;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

public class ExplorationSettings
{
    @Getter @Setter
    private ExplorationMode traversalMode = ExplorationMode.DYNAMICALLY_DETERMINED;

    @Getter @Setter
    private CountScope resultOrdering = CountScope.DYNAMICALLY_DETERMINED;

    @Getter @Setter
    private PredecessorApproach expansionPolicy = PredecessorApproach.DYNAMICALLY_DETERMINED;

    @Getter @Setter
    private QueryStrategy indexScope = QueryStrategy.DYNAMICALLY_DETERMINED;

    /**
     * This ExplorationMode is a different type from the one used by traversalMode, so it is fully
     * qualified here.
     */
    @Getter @Setter
    private de.cybenix.semspect.store.query.connection.ExplorationMode tripleRole = de.cybenix.semspect.store.query.connection.ExplorationMode.DYNAMICALLY_DETERMINED;

    @Getter @Setter
    private SequenceMode labelPolicy = SequenceMode.DYNAMICALLY_DETERMINED;
    @Getter @Setter
    private boolean enabled;

    /**
     * Every mode keeps its DYNAMICALLY_DETERMINED default; only enabled is set.
     */
    public ExplorationSettings(){
        this.enabled = true;
    }

    /**
     * resultOrdering and tripleRole are not parameters, so they stay at DYNAMICALLY_DETERMINED.
     */
    public ExplorationSettings(ExplorationMode traversalMode,
                               PredecessorApproach expansionPolicy,
                               QueryStrategy indexScope,
                               SequenceMode labelPolicy,
                               boolean enabled)
    {
        this.traversalMode = traversalMode;
        this.expansionPolicy = expansionPolicy;
        this.indexScope = indexScope;
        this.labelPolicy = labelPolicy;
        this.enabled = enabled;
    }

    @Override
    public boolean equals(Object o){
        if(this == o) { return true; }
        if((o == null) || (getClass() != o.getClass())) { return false; }
        ExplorationSettings that = (ExplorationSettings) o;
        // resultOrdering and tripleRole are not compared, so two settings that differ only in
        // those fields are equal and share a hash code.
        return enabled == that.enabled && traversalMode == that.traversalMode &&
               expansionPolicy == that.expansionPolicy &&
               indexScope == that.indexScope && labelPolicy == that.labelPolicy;
    }

    @Override
    public int hashCode(){
        return Objects.hash(traversalMode, expansionPolicy, indexScope, labelPolicy, enabled);
    }

    public ExplorationSettings copy(){
        // The copy goes through the five-argument constructor, so its resultOrdering and
        // tripleRole take their defaults rather than this instance's values.
        return new ExplorationSettings(traversalMode, expansionPolicy, indexScope, labelPolicy, enabled);
    }

    @Override
    public Object clone(){
        return copy();
    }

}
