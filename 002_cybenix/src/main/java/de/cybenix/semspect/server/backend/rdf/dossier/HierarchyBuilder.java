/*
 * Builds a relation hierarchy from the class names the exploration tree exposes. Each name other
 * than the top property that is not redirected becomes a relation with label, comment and size.
 * The top property's representative is then set as top. Sub-relation edges are then derived from
 * the raw hierarchy in three inverse modes, transitively reduced and added to the tree. The
 * finished tree is logged at debug level through HierarchyPrinter, and every call to getHierarchy
 * rebuilds it from scratch.
 */
package de.cybenix.semspect.server.backend.rdf.dossier;

import de.cybenix.closure.model.InverseMode;
import de.cybenix.closure.model.NodeInfo;
import de.cybenix.closure.model.TraversalScope;
import de.cybenix.semspect.server.backend.rdf.ExplorationTreeService;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.model.Label;
import de.cybenix.semspect.server.core.model.Relation;
import de.cybenix.semspect.server.core.model.scope.Scope;
import de.cybenix.semspect.server.core.service.CoreService;
import de.cybenix.semspect.server.core.service.factory.ObjectFactory;
import de.cybenix.semspect.server.core.service.mapping.StringMapper;
import de.cybenix.semspect.server.core.service.mapping.relation.CategoryTreeBuilder;
import de.cybenix.semspect.server.core.service.mapping.relation.CategoryTreeService;
import de.cybenix.semspect.server.core.service.mapping.relation.RelationHierarchyFactory;
import de.cybenix.utils.collection.tuple.Pair;
import de.cybenix.utils.graph.TransitiveReduction;
import de.cybenix.utils.graph.model.GraphFactory;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class HierarchyBuilder implements RelationHierarchyFactory {

    /**
     * Left out of the per-name entries and registered separately as the tree's top.
     */
    private static final String TOP_PROPERTY_IRI = "http://www.semspect.de/topProperty";

    private final ExplorationTreeService graph;
    private final ObjectFactory classIndex;
    private final StringMapper hierarchyConfig;

    public HierarchyBuilder(ExplorationTreeService graph, ObjectFactory classIndex, StringMapper hierarchyConfig) {
        this.graph = graph;
        this.classIndex = classIndex;
        this.hierarchyConfig = hierarchyConfig;
    }

    public static HierarchyBuilder create(ExplorationTreeService graph, ObjectFactory classIndex, StringMapper hierarchyConfig) {
        return new HierarchyBuilder(graph, classIndex, hierarchyConfig);
    }

    /**
     * Relations must all be registered before addRelationEdges runs, because the edge step walks
     * getRelations and resolves descendant names with findRelation.
     */
    public CategoryTreeService buildRelationHierarchy() {
        var r = CategoryTreeBuilder.create(classIndex, Label.ML, hierarchyConfig);
        graph.getClassNames()
                .filter(c -> !TOP_PROPERTY_IRI.equals(c))
                .forEach(pid -> addClassEntry(pid, r));

        r.setTop(
                this.graph
                        .getDefaultUserExploration()
                        .getClassRepresentativeIndex()
                        .getRepresentative(TOP_PROPERTY_IRI),
                FacetFactory.createId(TOP_PROPERTY_IRI)
        );
        
        addRelationEdges(r);
        return r;
    }

    /**
     * Redirected names are skipped, so each name/inverse pair is registered under one name only.
     * The label falls back to the name itself and the comment to an empty string when the
     * exploration has none.
     */
    private void addClassEntry(String name, CategoryTreeBuilder r) {
        if (isRedirected(name)) {
            return;
        }

        var h = graph.getDefaultUserExploration();
        var index = h.getClassRepresentativeIndex();
        var label = ExplorationQueries.getLabel(graph.getDefaultUserExploration(), name).orElse(name);
        var comment = ExplorationQueries.getComment(graph.getDefaultUserExploration(), name).orElse("");
        var info = h.getHierarchy().getNodesByName().get(name);
        // A name with no node in the hierarchy gets the fixed size 99999 instead of an index size.
        long size = info != null
                ? index.getSize(info)
                : 99999L;

        var prop = FacetFactory.createRelation(name);
        r.addRelation(FacetFactory.createRelation(name));
        r.setLabels(prop, Scope.global(), Label.ML, Set.of(label));
        r.setComments(prop, Scope.global(), Label.ML, Set.of(comment));
        r.setSize(prop, size);

        // Maps the relation's own IRI as an id back to the relation so the tree can resolve that
        // IRI later.
        r.mapId(FacetFactory.createId(prop.getId().getIri()), prop);

        // A root is a name whose node is its own inverse, as isRoot checks.
        if (isRoot(name)) {
            r.addRoot(prop);
        }
    }

    /**
     * Three passes over the raw hierarchy: inverse descendants become inverse sub-relations, while
     * both the non-inverse and the combined modes yield plain sub-relations.
     */
    private void addRelationEdges(CategoryTreeService h) {
        findEdgePairs(h, InverseMode.INVERSE)
                .forEach(p -> h.addInverseSubRelation(
                        p.getFirst(),
                        p.getSecond()
                ));

        findEdgePairs(h, InverseMode.NON_INVERSE)
                .forEach(p -> h.addSubRelation(
                        p.getFirst(),
                        p.getSecond()
                ));

        findEdgePairs(h, InverseMode.INVERSE_AND_NON_INVERSE)
                .forEach(p -> h.addSubRelation(
                        p.getFirst(),
                        p.getSecond()
                ));

        Logger.debug("Relation Hierarchy: \n{}", new HierarchyPrinter(h));
    }

    /**
     * For each known relation, walks the raw hierarchy from its node to its descendants in the
     * given mode and maps each descendant's names back to relations. Each match becomes an edge
     * from the descendant to the tested relation, so the pairs come out as (sub, super). Names
     * findRelation does not know are dropped by the Optional flatMap. Transitive reduction then
     * removes edges implied by a path: with A under B under C, the direct A to C edge goes,
     * leaving A to B and B to C.
     */
    private List<Pair<Relation, Relation>> findEdgePairs(CategoryTreeService hierarchy, InverseMode inverseMode) {

        var rawHierarchy = graph.getDefaultUserExploration().getHierarchy();
        var map = rawHierarchy.getNodesByName();
        var reverseMap = rawHierarchy.getNodesById();
        // This local graph shadows the field from here on; rawHierarchy was already read through
        // the field above.
        var graph = GraphFactory.create();
        hierarchy.getRelations().forEach(testedRel -> {
            // transfer edges
            rawHierarchy.traverse(
                    map.get(hierarchy.getIds(testedRel).getFirst().getIri()),
                    TraversalScope.ONLY_DESCENDANT_NODES,
                    inverseMode
            ).stream()
                    .map(reverseMap::get)
                    .map(NodeInfo::getNames)
                    .flatMap(Collection::stream)
                    .map(hierarchy::findRelation)
                    .flatMap(Optional::stream)
                    .forEach(otherRel -> graph.addEdge(otherRel, testedRel));
        });

        // transitive reduction
        new TransitiveReduction(graph).apply();

        return graph.getEdges()
                .stream()
                .map(e -> Pair.of(
                        e.getSource().getValue(),
                        e.getTarget().getValue()
                ))
                .collect(Collectors.toList());
    }

    /**
     * A name counts as redirected when the pair of its own name and its inverse's name sorts to a
     * different name first. For example, with names "hasChild" and inverse "hasParent", "hasChild"
     * sorts first, so "hasParent" is redirected and "hasChild" is kept. A name with no node is
     * never redirected.
     */
    private boolean isRedirected(String name) {
        var info = graph.getDefaultUserExploration().getHierarchy().getNodesByName().get(name);
        if (info == null) {
            return false;
        }
        var bySize = Stream.concat(
                info.getName().stream(),
                info.getInverse()
                        .map(NodeInfo::getName)
                        .stream()
                        .flatMap(Optional::stream)
        )
                .sorted()
                .findFirst();
        return bySize.isPresent() && !bySize.get().equals(name);
    }

    /**
     * True only for a known node that has an inverse equal to itself.
     */
    private boolean isRoot(String name) {
        var info = graph.getDefaultUserExploration()
                .getHierarchy()
                .getNodesByName()
                .get(name);

        return info != null
                && info.getInverse().isPresent()
                && info.getInverse().get().equals(info);
    }

    /**
     * Builds a new hierarchy on every call; nothing is cached.
     */
    @Override
    public CoreService getHierarchy() {
        return buildRelationHierarchy();
    }
}
