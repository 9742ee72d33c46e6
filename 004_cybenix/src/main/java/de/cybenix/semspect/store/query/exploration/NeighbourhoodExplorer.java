/*
 * For a class and an optional set of its instances, lists per predicate either the nodes reached
 * over outgoing edges or the nodes whose edges arrive, each set wrapped in an EdgeGroup labelled
 * with the predicate term. Both methods send a pattern holding only the predicate to the
 * AdaptiveFilterResolver built in the constructor, then keep only results whose instance side lies
 * in the given set. Outgoing queries take their predicates from the property index for the class
 * and its descendants; incoming queries take all equivalent and ancestor ids. Predicates that
 * share a string form are queried once, and empty groups are dropped.
 */
package de.cybenix.semspect.store.query.exploration;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.SortingIndex;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;
import de.cybenix.semspect.store.exploration.setting.edge.EdgeGroup;
import de.cybenix.semspect.store.indices.container.ContainerIndex;
import de.cybenix.semspect.store.indices.property.CtcIndices;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.PvIndices;
import de.cybenix.semspect.store.indices.property.SubsumptionScope;
import de.cybenix.semspect.store.query.resolution.AdaptiveFilterResolver;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class NeighbourhoodExplorer {

    protected final AbstractHierarchy classHierarchy;
    /**
     * Taken from the store's context, while dictionary and classHierarchy come from indices.
     */
    protected final Map<Long, ClassNode> classesById;
    protected final CompactDictionary dictionary;
    protected final SortingIndex stringIndex;
    protected final PropertyIndex index;
    protected final UserDefinedCategoryManager categoryResolver;
    /**
     * Always an AdaptiveFilterResolver, built here whatever index scope is configured.
     */
    protected final AdaptiveFilterResolver executor;

    public NeighbourhoodExplorer(PvIndices indices, CtcIndices store, PropertyIndex indexer, SortingIndex stringIndex,
                                 @Nullable UserDefinedCategoryManager categoryResolver, ContainerIndex containerIndex) {
        classesById = store.getContext().getNodesById();
        this.stringIndex = stringIndex;
        this.categoryResolver = categoryResolver;
        this.index = indexer;
        this.dictionary = indices.getDictionary();
        this.classHierarchy = (AbstractHierarchy) indices.getContext();
        executor = new AdaptiveFilterResolver(indices, store, indexer, categoryResolver, stringIndex, containerIndex);
    }



    /**
     * A null instance set keeps every subject; otherwise only triples whose subject is in the set
     * count. The class IRI is resolved in the object role, and its ClassNode is passed to every
     * query.
     */
    public ArrayList<EdgeGroup> outgoingProperties(Set<Long> instances, String queryClass) {

        SizedTripleIterator iter;
        IdTriple iterTriple = new IdTriple(0, 0, 0);
        ArrayList<EdgeGroup> result = new ArrayList<>();
        long queryId = dictionary.getId(queryClass, TripleRole.OBJECT);
        ClassNode queryNode = classesById.get(queryId);

        // Both literal and IRI predicate ids end up in this one set, despite its name.
        Set<Long> literalProperties = index.getLiteralPredicateIds(queryId, SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS, PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS);
        literalProperties.addAll(index.getIriPredicateIds(queryId, SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS, PropertyHierarchyMode.EQUIVALENT_AND_ANCESTOR_PREDS));

        // predicates are grouped by their string form; each one is handled once
        Set<String> usedPropertyNames = new UnifiedSet<>();

        for (long literalProperty : literalProperties) {
            // The first id in the set's iteration order with a given string wins; later ids with
            // the same string are skipped, together with all their triples.
            if (!usedPropertyNames.add(dictionary.getObjectString(literalProperty).toString())) {
                continue;
            }
            UnifiedSet<Long> targets = new UnifiedSet<>();
            // Subject and object are reset to 0 because iterTriple is reassigned below to the last
            // triple the previous iterator returned.
            iterTriple.setSubject(0);
            iterTriple.setPredicate(literalProperty);
            iterTriple.setObject(0);
            iter = executor.query(queryNode, iterTriple, EdgeDirection.OUT, null, false);


            while (iter.hasNext()) {
                iterTriple = (IdTriple) iter.next();
                if (instances == null || instances.contains(iterTriple.getSubject())) {
                    targets.add(iterTriple.getObject());
                }
            }
            if (!targets.isEmpty()) {
                EdgeGroup group = new EdgeGroup();
                // The label uses the predicate-role term, while deduplication used the object-role
                // string; String.valueOf turns a null term into "null".
                group.setLabel(String.valueOf(dictionary.getTerm(literalProperty, TripleRole.PREDICATE)));
                group.setTargetsAndDirection(targets, EdgeDirection.OUT);
                result.add(group);
            }
        }
        return result;
    }

	/**
	 * Mirrors outgoingProperties for the IN direction: the instance set filters the object, and
	 * the subjects are collected. Here the candidate predicates are not limited by the query
	 * class.
	 */
	public ArrayList<EdgeGroup> incomingProperties(Set<Long> instances, String queryClass) {
        ArrayList<EdgeGroup> result = new ArrayList<>();
        IdTriple iterTriple = new IdTriple(0, 0, 0);
        long queryId = dictionary.getId(queryClass, TripleRole.OBJECT);
        ClassNode queryNode = classesById.get(queryId);

        Set<Long> objectProperties = index.getEquivalentAndAncestorIds();

        Set<String> usedPropertyNames = new UnifiedSet<>();

        for (long objectProperty : objectProperties) {
            UnifiedSet<Long> sourceNodes = new UnifiedSet<>();

            if (!usedPropertyNames.add(dictionary.getObjectString(objectProperty).toString())) {
                continue;
            }

            // Reset for the same reason as in outgoingProperties: iterTriple still holds the last
            // triple from the previous iteration.
            iterTriple.setSubject(0);
            iterTriple.setPredicate(objectProperty);
            iterTriple.setObject(0);
            SizedTripleIterator iter = executor.query(queryNode, iterTriple, EdgeDirection.IN, null, false);

            while (iter.hasNext()) {
                iterTriple = (IdTriple) iter.next();
                if (instances == null || instances.contains(iterTriple.getObject())) {
                    sourceNodes.add(iterTriple.getSubject());
                }
            }
            if (!sourceNodes.isEmpty()) {
                EdgeGroup group = new EdgeGroup();
                group.setLabel(String.valueOf(dictionary.getTerm(objectProperty, TripleRole.PREDICATE)));
                group.setTargetsAndDirection(sourceNodes, EdgeDirection.IN);
                result.add(group);
            }
        }
        return result;
    }
}
