/*
 * Builds the relation hierarchy from the RDF store's property index. buildHierarchy first
 * registers one TopConcept per indexed predicate that isIgnored lets through, then adds the top
 * property with its maximum cardinality, and only then links relations. That order matters because
 * collectRelationPairs looks up related properties by name among relations already registered.
 * Links come from the store's property hierarchy, reduced to direct edges, in separate passes for
 * inverse, plain and mixed sub-property pairs. provide() runs the whole build on each call.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.element.Elements;
import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.relationgraph.RelationGraphHolder;
import de.cybenix.semspect.server.core.relationgraph.SemanticStore;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.a.k.order.UnderscoreLastComparator;
import de.cybenix.utils.collect.graph.Graph;
import de.cybenix.utils.collect.graph.Graphs;
import de.cybenix.utils.graph.TransitiveReduction;
import de.cybenix.utils.pair.Pair2;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.tinylog.Logger;

/**
 * Builds the property/relation hierarchy from the RDF store and provides it as
 * the RelationGraph {@link Module}.
 */
public class RdfHierarchyBuilder implements RelationGraphHolder {

    private final DatabaseContext store;
    private final LocalizedMessages messages;
    private final KeyMapper keyMapper;
    /**
     * Decides in isIgnored which member of an inverse pair is kept.
     */
    private static final UnderscoreLastComparator stringComparator = new UnderscoreLastComparator();

    public RdfHierarchyBuilder(DatabaseContext store, LocalizedMessages messages, KeyMapper keyMapper) {
        this.store = store;
        this.messages = messages;
        this.keyMapper = keyMapper;
    }

    public static RdfHierarchyBuilder create(DatabaseContext store, LocalizedMessages messages, KeyMapper keyMapper) {
        return new RdfHierarchyBuilder(store, messages, keyMapper);
    }

    public RelationGraph buildHierarchy() {
        SemanticStore hierarchy = SemanticStore.createDefault(messages, Keyword.EMPTY, keyMapper);
        // First all properties are added as TopConcepts.
        store.getIndexedPredicates()
                .filter(predicate -> !"http://www.semspect.de/topProperty".equals(predicate))
                .forEach(predicate -> addProperty(predicate, hierarchy));
        // Then the top property is added
        hierarchy.addTopRelation(
                store.getDefaultUserExploration().getPropertyIndex().getMaxCardinalityByName("http://www.semspect.de/topProperty"),
                ModelFactory.identifierOf("http://www.semspect.de/topProperty"));
        // Finally the sub-property relations between the properties are added
        addPropertyRelations(hierarchy);
        return hierarchy;
    }

    private void addProperty(String predicate, SemanticStore hierarchy) {
        // Ignored predicates get no TopConcept, so links that would need them are dropped in
        // collectRelationPairs when findByName yields nothing.
        if (isIgnored(predicate)) return;
        ExplorationManager manager = store.getDefaultUserExploration();
        PropertyIndex propertyIndex = manager.getPropertyIndex();
        Map<Keyword, String> captions = store.getLocalizedValues(predicate, store::getCaption);
        PropertyNode self = manager.getPropertyHierarchy().getNodesByName().get(predicate);
        Set<String> labels = new UnifiedSet<>(self.getLabelNames());
        // Labels of the inverse are added in wrapped form; e.g. an inverse labelled "hasChild"
        // adds "owl:inverseOf(hasChild)" next to the property's own label names.
        self.getInverse().ifPresent(node -> node.getLabelNames().forEach(label -> labels.add(String.format("owl:inverseOf(%s)", label))));
        long maxCardinality = propertyIndex.getMaxCardinality(self);
        TopConcept topConcept = ModelFactory.topConceptOf(predicate);
        hierarchy.registerObject(ModelFactory.topConceptOf(predicate));
        // Localized captions are stored under their language keyword, while the label names below
        // go under Keyword.EMPTY.
        captions.forEach((keyword, caption) -> hierarchy.add(topConcept, Elements.all(), keyword, caption));
        hierarchy.add(topConcept, Elements.all(), Keyword.EMPTY, labels);
        setLabel(hierarchy, self, topConcept);
        hierarchy.assign(topConcept, maxCardinality);
        hierarchy.bindObject(ModelFactory.identifierOf(topConcept.getIdentifier().asString()), topConcept);

        // Mark properties that are their own inverse
        if (isSelfInverse(predicate)) hierarchy.markSelfInverse(topConcept);
    }

    private void addPropertyRelations(RelationGraph hierarchy) {

        // Three passes, one per InverseMode, each with its own graph and reduction; pairs are
        // (child, parent) and go to addInverseSuperRelation, addSuperRelation and link
        // respectively.
        collectRelationPairs(hierarchy, InverseMode.INVERSE).forEach(pair -> hierarchy.addInverseSuperRelation(pair.key(), pair.value()));
        collectRelationPairs(hierarchy, InverseMode.NON_INVERSE).forEach(pair -> hierarchy.addSuperRelation(pair.key(), pair.value()));
        collectRelationPairs(hierarchy, InverseMode.INVERSE_AND_NON_INVERSE).forEach(pair -> hierarchy.link(pair.key(), pair.value()));
        // HierarchyFormatter does its work in toString, so the text is produced when the log
        // message is formatted.
        Logger.debug("Relation Hierarchy: \n{}", new HierarchyFormatter(hierarchy));
    }

    private List<Pair2<TopConcept,TopConcept>> collectRelationPairs(RelationGraph relations, InverseMode inverseMode) {
        ClassHierarchy propertyHierarchy = store.getDefaultUserExploration().getPropertyHierarchy();
        Map<String,PropertyNode> nodesByName = propertyHierarchy.getNodesByName();
        Map<Long,PropertyNode> allNodeMap = propertyHierarchy.getAllNodeMap();
        var graph = Graphs.<TopConcept, Void>newGraph();
        relations.getAll().forEach(stableName -> {
            // Each relation is resolved to its single name and then to its node in the store's
            // property hierarchy.
            String name = relations.namesOf(stableName).single().asString();
            PropertyNode node = nodesByName.get(name);
            // All descendants are returned, not only direct children, so each relation first gets
            // an edge from every descendant under the given inverse mode.
            Set<Long> children = propertyHierarchy.getRelatedNodes(node, ClassHierarchyMode.ONLY_DESCENDANT_NODES, inverseMode);
            children.stream()
                    .map(allNodeMap::get)
                    .map(PropertyNode::getLabelNames)
                    .flatMap(Collection::stream)
                    .map(relations::findByName)
                    .flatMap(Optional::stream)
                    .forEach(directChild -> {
                        // Edges point from descendant to ancestor, and both endpoints are
                        // TopConcepts already registered in relations.
                        graph.addEdge(directChild, stableName);
                    });
        });
        TransitiveReduction reduction = new TransitiveReduction((Graph) graph);
        // The reduction removes edges implied by longer paths: with A below B below C the graph
        // holds A→B, B→C and A→C, and A→C is dropped, leaving only direct links.
        reduction.reduce();
        return graph.getEdges()
                .stream().map(edge -> Pair2.of(edge.getFrom().getContent(), edge.getTo().getContent()))
                .collect(Collectors.toList());
    }

    private void setLabel(RelationGraph hierarchy, PropertyNode self, TopConcept topConcept) {
        // The label is the store's resolveImageUrls result for the property's label names, or null
        // when that result is empty.
        hierarchy.setLabel(topConcept, store.resolveImageUrls(self.getLabelNames()).orElse(null));
    }

    private boolean isIgnored(String predicate) {
        PropertyNode self = store.getDefaultUserExploration().getPropertyHierarchy().getNodesByName().get(predicate);
        String label = self.getFirstLabel();
        // A predicate is skipped when its first label starts with "_", when that label differs
        // from the predicate IRI, or when compareStrings ranks it after its inverse's first label;
        // e.g. for labels p and q with compareStrings(p, q) > 0, p is skipped.
        if (label.startsWith("_"))
            return true;
        if (!predicate.equals(label))
            return true;
        return self.getInverse()
                .map(inverse -> {
                    String inverseLabel = inverse.getFirstLabel();
                    // A self-inverse property compares its label with itself, gets 0 and is not
                    // ignored by this test.
                    return stringComparator.compareStrings(label, inverseLabel) > 0;
                })
                .orElse(false);
    }

    private boolean isSelfInverse(String predicate) {
        PropertyNode self = store.getDefaultUserExploration().getPropertyHierarchy().getNodesByName().get(predicate);
        return self.getInverse().isPresent() && self.getInverse().get().equals(self);
    }

    @Override
    public RelationGraph provide() {
        return buildHierarchy();
    }
}
