/*
 * Answers exploration queries for the graph view: counted category entries for a node, the
 * relations leading away from it, predecessor edges and reachable links. Each method starts a
 * fresh exploration through RdfExplorationUtils on the store's default user exploration manager,
 * capped by limit. It then converts the string IRIs that come back into model objects. Classes go
 * through the CategoryLabeler, predicates through the RelationGraph and result rows through a
 * DossierResultBuilder. No state is kept between calls apart from the collaborators passed to the
 * constructor.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.backend.rdf.filter.DossierResultBuilder;
import de.cybenix.semspect.server.backend.rdf.filter.LabelSelector;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.DirectedRelations;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.IdSet;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.StringIdentifier;
import de.cybenix.semspect.server.core.model.summary.CategoryCount;
import de.cybenix.semspect.server.core.model.summary.PredecessorSummary;
import de.cybenix.semspect.server.core.model.summary.PredecessorSummaryImpl;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.spec.SingleSpec;
import de.cybenix.semspect.server.core.query.ModelQuery;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.store.report.model.EdgeDirection;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.strategy.Neighborhood;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;
import de.cybenix.semspect.store.exploration.traversal.Exploration;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Exploration queries (entries, nodes, edges and links) backed by the RDF store.
 */
public class RdfExplorationService implements ModelQuery {

    private final DatabaseContext store;
    private final CategoryLabeler categoryLabeler;
    private final DossierPropertyStore propertyStore;
    /**
     * Used by streamNodes both to decide which predicates are kept and to turn a predicate IRI
     * into its TopConcept.
     */
    private final RelationGraph hierarchy;
    private final int limit;
    private final DossierResultBuilder resultBuilder;

    /**
     * Unlike RdfDescriptionService, this constructor creates its own LabelSelector and keeps it
     * only inside the result builder.
     */
    RdfExplorationService(DatabaseContext store, CategoryLabeler categoryLabeler, DefinitionStore definitions, DossierPropertyStore propertyStore, RelationGraph hierarchy, int limit, Keyword language) {
        this.store = store;
        this.categoryLabeler = categoryLabeler;
        this.propertyStore = propertyStore;
        this.hierarchy = hierarchy;
        this.limit = limit;
        this.resultBuilder = new DossierResultBuilder(store, new LabelSelector(store, propertyStore, definitions, language), this.categoryLabeler);
    }

    public static RdfExplorationService create(DatabaseContext store, CategoryLabeler categoryLabeler, DefinitionStore definitions, DossierPropertyStore propertyStore, RelationGraph hierarchy, int limit, Keyword language) {
        return new RdfExplorationService(store, categoryLabeler, definitions, propertyStore, hierarchy, limit, language);
    }

    @Override
    public Stream<CategoryCount> streamEntries(Node2 ctx) {
        CenterExploration exploration = RdfExplorationUtils.exploreNode(ctx, store.getDefaultUserExploration(), categoryLabeler, propertyStore, limit);
        // Class and UDC histograms are concatenated; each name becomes a single-concept
        // CategoryCount with its count, and distinct() removes repeated entries.
        return Stream.concat(exploration.getHistograms().getClassHistogram().stream(), exploration.getHistograms().getUdcHistogram().stream())
                .map(e -> CategoryCount.of(Set.of(categoryLabeler.getConcept(ModelFactory.identifierOf(e.getName()))), e.getCount()))
                .distinct();
    }

    @Override
    public Stream<DirectedRelations> streamNodes(FilteredNode ctx) {
        // String forms of every concept id of every category; connections whose outsider is not in
        // this set are dropped below.
        Set<String> categories = categoryLabeler.getAll().stream().map(categoryLabeler::getConceptIds).flatMap(IdSet::stream).map(Identifier::asString).collect(Collectors.toSet());
        // String forms of every name of every relation in the hierarchy, used to keep only
        // predicates the hierarchy knows.
        Set<String> predicates = hierarchy.getAll().stream().map(hierarchy::namesOf).flatMap(IdSet::stream).map(Identifier::asString).collect(Collectors.toSet());
        CenterExploration exploration = RdfExplorationUtils.exploreNode(ctx, store.getDefaultUserExploration(), categoryLabeler, propertyStore, limit);
        // Counting is on unless the initialization config asks for an exploration menu without
        // counts; then only reachability is computed and the count handed on is null.
        boolean hasCount = !store.getInitializationConfig().isExplorationMenuWithoutCount();
        List<Neighborhood> linkCounts = hasCount ? exploration.getReachableCategories() : exploration.getReachabilityOnly();
        return linkCounts.stream()
                .flatMap(e -> Stream.concat(e.getOutgoing().stream(), e.getIncoming().stream()))
                .filter(c -> categories.contains(c.getOutsider()))
                .filter(c -> !c.getPredicate().equals("http://www.semspect.de/topProperty"))
                .filter(c -> predicates.contains(c.getPredicate()))
                .map(c -> {
                    Concept category = categoryLabeler.getConcept(ModelFactory.identifierOf(c.getOutsider()));
                    TopConcept predicate = hierarchy.getByName(c.getPredicate());
                    // An IN connection becomes INCOMING and any other direction OUTGOING; with
                    // counting off the relation gets null instead of c.getResults().
                    return DirectedRelations.create(Set.of(category), predicate, c.getConnection() == EdgeDirection.IN?Direction.INCOMING:Direction.OUTGOING, hasCount?c.getResults():null);
                });
    }

    @Override
    public Stream<PredecessorSummary> streamEdges(FilteredNode ctx, SingleSpec spec) {
        Exploration exploration = RdfExplorationUtils.explorePredecessors(ctx, store.getDefaultUserExploration(), categoryLabeler, propertyStore, limit);
        // Maps each reached node name to the class IRIs it was highlighted with; used below to
        // give each predecessor its categories.
        Map<String, Set<String>> edgeMap = RdfExplorationUtils.mergeNeighbours(exploration.getHighlightingMaps());
        Optional<String> labelIri = RdfExplorationUtils.resolveIri(spec.getLabels(), false, propertyStore);
        Optional<String> descriptionIri = RdfExplorationUtils.resolveIri(spec.getDescriptions(), false, propertyStore);
        Set<String> used = Stream.concat(labelIri.stream(), descriptionIri.stream()).collect(Collectors.toSet());
        // Each predecessor-map entry pairs a node name with the names of the edges reaching it;
        // those names become the summary's edge identifiers and countOf supplies its count.
        return exploration.getPredecessorMap().entrySet().stream()
                .map(e -> {
                    String nodeName = e.getKey();
                    List<String> edgeNames = e.getValue();
                    List<Concept> categories = edgeMap.get(nodeName).stream().map(iri -> categoryLabeler.getConcept(ModelFactory.identifierOf(iri))).collect(Collectors.toList());
                    long count = exploration.countOf(nodeName);
                    // The base concepts of each result are the concepts of the context node's type
                    // conjunction, so every row is reported under the queried type.
                    return PredecessorSummaryImpl.of(resultBuilder.buildResult(ModelFactory.identifierOf(nodeName), ctx.getNodeType().conjunction().getConcepts(), categories), edgeNames.stream().map(StringIdentifier::new), count);
                });
    }

    @Override
    public Stream<Identifier> streamLinks(FilteredNode ctx) {
        Exploration exploration = RdfExplorationUtils.explorePredecessors(ctx, store.getDefaultUserExploration(), categoryLabeler, propertyStore, limit);
        // Only the names of reachable nodes are returned, without categories or counts.
        return exploration.getReachableNames().stream().map(StringIdentifier::new);
    }

    @Override
    public Stream<PredecessorSummary> streamEdgesTo(FilteredNode ctx, SingleSpec spec) {
        ExplorationManager manager = store.getDefaultUserExploration();
        CenterExploration exploration;
        ToLongFunction<String> countExtractor;
        // Without a forward relation in the context the node itself is explored and every count is
        // 0; otherwise counts come from a predecessor exploration.
        if (!RdfExplorationUtils.hasForwardRelation(ctx)) {
            exploration = RdfExplorationUtils.exploreNode(ctx, manager, categoryLabeler, propertyStore, limit);
            countExtractor = (String nodeName) -> 0;
        } else {
            Exploration predecessorExploration = RdfExplorationUtils.explorePredecessors(ctx, manager, categoryLabeler, propertyStore, limit);
            exploration = RdfExplorationUtils.explorePredecessors(ctx, manager, categoryLabeler, propertyStore, limit);
            countExtractor = predecessorExploration::countOf;
        }
        Map<String, Set<String>> edgeMap = RdfExplorationUtils.mergeNeighbours(exploration.getHighlightingMaps());
        Optional<String> labelIri = RdfExplorationUtils.resolveIri(spec.getLabels(), false, propertyStore);
        Optional<String> descriptionIri = RdfExplorationUtils.resolveIri(spec.getDescriptions(), false, propertyStore);
        Set<String> used = Stream.concat(labelIri.stream(), descriptionIri.stream()).collect(Collectors.toSet());
        return exploration.getNodeNames().stream()
                .map(nodeName -> {
                    List<Concept> categories = edgeMap.get(nodeName).stream().map(iri -> categoryLabeler.getConcept(ModelFactory.identifierOf(iri))).collect(Collectors.toList());
                    long count = countExtractor.applyAsLong(nodeName);
                    // Edge identifiers are passed as null here, unlike streamEdges, so these
                    // summaries carry only the node, its categories and the count.
                    return PredecessorSummaryImpl.of(resultBuilder.buildResult(ModelFactory.identifierOf(nodeName), ctx.getNodeType().conjunction().getConcepts(), categories), null, count);
                });
    }

    @Override
    public long countEntries(Node2 ctx) {
        // Explores with a limit of 1 instead of the configured limit and returns the size the
        // exploration reports.
        return RdfExplorationUtils.exploreNode(ctx, store.getDefaultUserExploration(), categoryLabeler, propertyStore, 1).size();
    }
}
