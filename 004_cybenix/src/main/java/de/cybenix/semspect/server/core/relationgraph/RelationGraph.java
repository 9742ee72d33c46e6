/*
 * Holds relation types as a graph of top concepts. It has a sub/super hierarchy, a separate
 * inverse hierarchy, self-inverse marks and one top relation. Queries over all nodes go through
 * the inherited getAll, expandAll and roots. Each of the three inherited scope methods returns
 * forLanguage, so an implementation supplies scoping once and the result serves as repository,
 * labeler and constraint scope.
 */
package de.cybenix.semspect.server.core.relationgraph;

import de.cybenix.semspect.server.core.component.Marker;
import de.cybenix.semspect.server.core.registry.Labeler;
import de.cybenix.semspect.server.core.registry.ModelRepository;
import de.cybenix.semspect.server.core.registry.ObjectRegistry;
import de.cybenix.semspect.server.core.registry.ScopedConstraints;
import de.cybenix.semspect.server.core.expansion.Filter;
import de.cybenix.semspect.server.core.expansion.FilterFactory;
import de.cybenix.semspect.server.core.expansion.Hierarchy;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.utils.pair.Pair2;

import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public interface RelationGraph
        extends Marker, ModelRepository<TopConcept>, Hierarchy<TopConcept>, ObjectRegistry<TopConcept> {

    /**
     * Returns the nodes of the graph selected by
     * the given {@link Filter}.
     *
     * @return The filtered set
     */
    default Set<TopConcept> getFilteredNodes(Filter<TopConcept> filter) {
        return expandAll(getAll(), filter);
    }

    /**
     * Returns the roots among all nodes of the graph.
     *
     * @return The set
     */
    default Set<TopConcept> getRoots() {
        return roots(getAll());
    }

    /**
     * Returns the default-filtered nodes plus the top relation. It adds to the set returned by
     * getFilteredNodes, so that set must be mutable; a top relation that was already selected
     * appears only once.
     */
    default Set<TopConcept> getNodesWithRoot() {
        Set<TopConcept> nodes = getFilteredNodes(FilterFactory.defaultFilter());
        nodes.add(getTopRelation());
        return nodes;
    }

    Set<TopConcept> getAllSubRelations(TopConcept relation);

    Set<TopConcept> getSubRelations(TopConcept relation);

    Set<TopConcept> getAllSuperRelations(TopConcept relation);

    void addSuperRelation(TopConcept relation, TopConcept superRelation);

    void removeRelation(TopConcept relation);

    Stream<Pair2<TopConcept, TopConcept>> getRelationPairs();

    Set<TopConcept> getSuperRelations(TopConcept relation);

    Set<TopConcept> getAllInverseSubRelations(TopConcept relation);

    Set<TopConcept> getInverseSubRelations(TopConcept relation);

    Set<TopConcept> getInverseSuperRelations(TopConcept relation);

    void addInverseSuperRelation(TopConcept relation, TopConcept superRelation);

    Stream<Pair2<TopConcept, TopConcept>> getInverseRelationPairs();

    void addTopRelation(long count, @Nullable Identifier resourceName);

    TopConcept getTopRelation();

    boolean isSelfInverse(TopConcept relation);

    void markSelfInverse(TopConcept relation);

    RelationGraph forLanguage(Keyword classification);

    /**
     * These overrides narrow the inherited scoping contracts to one method, so every scoped view
     * is a RelationGraph at runtime.
     */
    @Override
    default ModelRepository<TopConcept> scoped(Keyword classification) {
        return forLanguage(classification);
    }

    @Override
    default Labeler<TopConcept> withScope(Keyword classification) {
        return forLanguage(classification);
    }

    @Override
    default ScopedConstraints withConstraintScope(Keyword classification) {
        return forLanguage(classification);
    }

}
