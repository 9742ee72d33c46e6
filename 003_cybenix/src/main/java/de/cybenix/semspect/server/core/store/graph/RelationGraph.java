package de.cybenix.semspect.server.core.store.graph;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.store.Cache;
import de.cybenix.semspect.server.core.registry.EntityRepository;
import de.cybenix.semspect.server.core.registry.LabelFormatter;
import de.cybenix.semspect.server.core.registry.ScopedRepository;
import de.cybenix.semspect.server.core.registry.ValueIndex;
import de.cybenix.semspect.server.core.service.registry.closure.ClosureFactory;
import de.cybenix.semspect.server.core.service.registry.closure.ClosureFilter;
import de.cybenix.semspect.server.core.service.registry.closure.TransitiveClosure;
import de.cybenix.utils.pair.Pair;

import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

/**
 * Graph of the relation types with their super, inverse
 * and equivalence relations.
 */
public interface RelationGraph extends Cache, ScopedRepository<TopRelation>, TransitiveClosure<TopRelation>, EntityRepository<TopRelation> {
    /**
     * Get those relations that are reachable from all known
     * relations under the given filter.
     *
     * @return Reachable relations.
     */
    default Set<TopRelation> reachableFromAll(final ClosureFilter<TopRelation> filter) {
        // Starts from every relation registered when called, so relations added later appear only
        // on a later call.
        return reachableFrom(getAll(), filter);
    }

    default Set<TopRelation> getRoots() {
        // Computed from the full set of registered relations on every call; nothing is cached
        // here.
        return roots(getAll());
    }

    /**
     * Get those relations that are reachable under the
     * concept filter, together with the top relation.
     *
     * @return Concept relations.
     */
    default Set<TopRelation> getConceptRelations() {
        // Only relations reachable under the concept filter are kept, starting from all registered
        // relations.
        final Set<TopRelation> conceptRelations = reachableFromAll(ClosureFactory.conceptGraph());
        // The top relation is added even if the filter left it out. This writes into the set
        // returned by reachableFromAll, so that set must be mutable, and getTopRelation requires
        // addTopRelation to have run first.
        conceptRelations.add(getTopRelation());
        return conceptRelations;
    }

    Set<TopRelation> getSuperRelations(final TopRelation relation);

    Set<TopRelation> getSubRelations(final TopRelation relation);

    Set<TopRelation> getEquivalentRelations(final TopRelation relation);

    void addRelation(final TopRelation relation, final TopRelation superRelation);

    void removeRelation(final TopRelation relation);

    Stream<Pair<TopRelation, TopRelation>> getRelationPairs();

    Set<TopRelation> getAncestors(final TopRelation relation);

    Set<TopRelation> getDescendants(final TopRelation relation);

    Set<TopRelation> getInverseSuperRelations(final TopRelation relation);

    Set<TopRelation> getInverseSubRelations(final TopRelation relation);

    void addInverseRelation(final TopRelation relation, final TopRelation superRelation);

    Stream<Pair<TopRelation, TopRelation>> getInverseRelationPairs();

    void addTopRelation(final long count, @Nullable final Identifier key);

    /**
     * Get the top relation; it has to be added with
     * addTopRelation() beforehand.
     */
    TopRelation getTopRelation();

    /**
     * Is a certain relation marked?
     *
     * @param relation RelationType.
     * @return True, iff relation is marked.
     */
    boolean isMarked(final TopRelation relation);

    /**
     * Mark a certain relation.
     *
     * @param relation RelationType.
     */
    void mark(final TopRelation relation);

    /**
     * Returns the graph view for one branch; the three scope methods below all resolve to this
     * view.
     */
    RelationGraph forBranch(Text branchName);

    /**
     * scoped, withScope and withContext are interchangeable: each gives the same branch view for
     * the same text.
     */
    @Override
    default ScopedRepository scoped(final Text branch) {
        return forBranch(branch);
    }

    @Override
    default LabelFormatter withScope(Text scope) {
        return forBranch(scope);
    }

    @Override
    default ValueIndex withContext(Text context) {
        return forBranch(context);
    }

}
