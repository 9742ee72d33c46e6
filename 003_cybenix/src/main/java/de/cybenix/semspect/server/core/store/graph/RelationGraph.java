package de.cybenix.semspect.server.core.store.graph;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.RelationType;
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
public interface RelationGraph extends Cache, ScopedRepository<RelationType>, TransitiveClosure<RelationType>, EntityRepository<RelationType> {
    /**
     * Get those relations that are reachable from all known
     * relations under the given filter.
     *
     * @return Reachable relations.
     */
    default Set<RelationType> reachableFromAll(final ClosureFilter<RelationType> filter) {
        // Starts from every relation registered when called, so relations added later appear only
        // on a later call.
        return reachableFrom(getAll(), filter);
    }

    default Set<RelationType> getRoots() {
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
    default Set<RelationType> getConceptRelations() {
        // Only relations reachable under the concept filter are kept, starting from all registered
        // relations.
        final Set<RelationType> conceptRelations = reachableFromAll(ClosureFactory.conceptGraph());
        // The top relation is added even if the filter left it out. This writes into the set
        // returned by reachableFromAll, so that set must be mutable, and getTopRelation requires
        // addTopRelation to have run first.
        conceptRelations.add(getTopRelation());
        return conceptRelations;
    }

    Set<RelationType> getSuperRelations(final RelationType relation);

    Set<RelationType> getSubRelations(final RelationType relation);

    Set<RelationType> getEquivalentRelations(final RelationType relation);

    void addRelation(final RelationType relation, final RelationType superRelation);

    void removeRelation(final RelationType relation);

    Stream<Pair<RelationType, RelationType>> getRelationPairs();

    Set<RelationType> getAncestors(final RelationType relation);

    Set<RelationType> getDescendants(final RelationType relation);

    Set<RelationType> getInverseSuperRelations(final RelationType relation);

    Set<RelationType> getInverseSubRelations(final RelationType relation);

    void addInverseRelation(final RelationType relation, final RelationType superRelation);

    Stream<Pair<RelationType, RelationType>> getInverseRelationPairs();

    void addTopRelation(final long count, @Nullable final Identifier key);

    /**
     * Get the top relation; it has to be added with
     * addTopRelation() beforehand.
     */
    RelationType getTopRelation();

    /**
     * Is a certain relation marked?
     *
     * @param relation RelationType.
     * @return True, iff relation is marked.
     */
    boolean isMarked(final RelationType relation);

    /**
     * Mark a certain relation.
     *
     * @param relation RelationType.
     */
    void mark(final RelationType relation);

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
