/*
 * Builds a CategoryLabeler from the label-set counts of a Summary. createGraph drops labels the
 * filter rejects and sums the counts of label sets that become equal once those labels are
 * removed. buildGraph then derives categories in several steps: labels that occur in exactly the
 * same sets fall into one component of a label graph, and each component becomes one concept.
 * Subsumptions come from a transitive reduction of the order between components. Each concept's
 * count is the sum over all label sets that contain its label. As a CategoryLabelerSource, provide
 * rebuilds the whole graph on each call.
 */
package de.cybenix.semspect.server.core.category.graph;

import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.id.IdGenerator;
import de.cybenix.semspect.server.core.summary.Summary;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.element.Elements;
import de.cybenix.semspect.server.core.service.exploration.category.CategoryLabelerFactory;
import de.cybenix.semspect.server.core.service.exploration.category.CategoryLabelerSource;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.collect.graph.Graph;
import de.cybenix.utils.collect.graph.Graphs;
import de.cybenix.utils.collect.graph.Component;
import de.cybenix.utils.collect.graph.DirectedGraph;
import de.cybenix.utils.graph.TransitiveReduction;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.impl.factory.Sets;

public class CategoryGraphBuilder implements CategoryLabelerSource {
    private final LocalizedMessages messages;
    /**
     * Decides which summary labels are admitted; any label it rejects is removed from every label
     * set before counting.
     */
    private final Predicate<String> filter;
    private final Summary summary;
    private final KeyMapper keyMapper;

    CategoryGraphBuilder(
            Summary summary,
            LocalizedMessages messages,
            Predicate<String> filter,
            KeyMapper keyMapper) {
        this.summary = summary;
        this.messages = messages;
        this.filter = filter;
        this.keyMapper = keyMapper;
    }

    /**
     * The filter admits a label only when the generator does not match its identifier, so labels
     * the generator recognises never become categories.
     */
    public static CategoryGraphBuilder create(
            Summary summary,
            LocalizedMessages messages,
            IdGenerator<?> generator,
            KeyMapper keyMapper) {
        return new CategoryGraphBuilder(
                summary,
                messages,
                label -> !generator.matches(ModelFactory.identifierOf(label)),
                keyMapper);
    }

    public CategoryLabeler createGraph() {
        // Keys are the admitted subsets. For example, {A, g1}:3 and {A, g2}:4 with g1 and g2
        // rejected both shrink to {A}, which gets 7. A set whose labels are all rejected lands on
        // the empty-set key.
        Map<Set<String>, Long> labelCounts = CollectionUtils.newMap();

        var allLabels = CollectionUtils.newSet();
        summary.getLabelCounts().forEach((keys, result) -> {
            Set<String> admittedKeys = keys.stream()
                    .filter(filter)
                    .collect(Collectors.toSet());
            labelCounts.compute(
                    admittedKeys,
                    (ignoredStrings, count) -> count == null
                            ? result : result + count);
            allLabels.addAll(admittedKeys);
        });

        return buildGraph(labelCounts, messages, keyMapper);
    }

    static CategoryLabeler buildGraph(
            Map<Set<String>, Long> labelCounts,
            LocalizedMessages messages,
            KeyMapper keyMapper) {
        // Call order matters. assignCounts reads the concepts that linkSubsets registered, so
        // linking has to run first.
        CategoryLabeler graph = CategoryLabelerFactory.create(messages, Keyword.EMPTY, keyMapper);

        Set<Set<String>> labels = labelCounts.keySet();
        linkSubsets(graph, labels);
        assignCounts(graph, labelCounts);
        // Items whose label sets held no admitted label are counted under the empty set; the count
        // defaults to 0 when there are none.
        CategoryLabelerSource.setCount(graph,
                labelCounts.getOrDefault(Collections.emptySet(), 0L));
        graph.register(ModelFactory.leafCategory().castTo(Concept.class));
        return graph;
    }



    private static void linkSubsets(
            CategoryLabeler graph,
            Set<Set<String>> labels) {
        // identify all potential categories
        var components = new DirectedGraph<String>();
        labels.forEach(components::addVertices);
        var distinctLabels = labels.stream()
                .flatMap(Collection::stream)
                .distinct();
        distinctLabels.forEach(label -> {
            Set<String> common = labels
                    .stream()
                    .filter(labelSet -> labelSet.contains(label))
                    .reduce(Sets::intersect)
                    .orElseGet(Collections::emptySet);
            common.stream()
                    .filter(commonLabel -> !commonLabel.equals(label))
                    .forEach(successor -> components.addEdge(label, successor));
        });
        // Maps each component to its successor components. Keys and values are merged below so
        // that components appearing only as successors still get a concept.
        final var condensation = components.componentDependencies();

        // create stubs for new categories
        final Map<Component<String>, Concept> categories = CollectionUtils.newMap();
        final var componentStream = Stream.concat(
            condensation.keySet().stream(),
            condensation.values().stream().flatMap(Collection::stream)
        );
        componentStream
                .distinct()
                .forEach(component -> {
                            Concept category = createCategory(graph, component);
                            categories.put(component, category);
                        }
                );

        // construct category hierarchy by reducing component hierarchy
        var dag = Graphs.<Concept, Void>newContentGraph();
        var condensedComponents = components.componentDependencies();
        condensedComponents.forEach(
                (component, successors) ->
                        successors.stream()
                                .filter(successor -> !component.equals(successor))
                                .forEach(successor -> dag.addEdge(
                                        categories.get(component),
                                        categories.get(successor))));
        var reducer = new TransitiveReduction((Graph) dag);
        reducer.reduce();

        // Each remaining edge makes the concept whose labels imply the others a subsumption of its
        // target; the order is passed as (from, to).
        dag.getEdges().forEach(pair -> graph.addSubsumption(
                pair.getFrom().getContent(),
                pair.getTo().getContent()));
    }

    /**
     * Sorting the labels makes naming deterministic: component {B, A} is named after A. Every
     * member label's identifier is mapped to the same concept, so a lookup by any member resolves
     * to it. The full label set is attached using Elements.all() and the empty keyword.
     */
    private static Concept createCategory(
            CategoryLabeler graph,
            Component<String> component) {
        var identifiers = component.stream()
                .sorted()
                .map(ModelFactory::identifierOf)
                .collect(Collectors.toList());

        HashSet<String> labels = new HashSet<>(component);
        Concept category = ModelFactory.conceptOf(identifiers.get(0));
        graph.register(category);
        graph.put(category.getIdentifier(), category);
        identifiers.forEach(
                i -> graph.put(i, category));
        graph.addLabel(category, Elements.all(), Keyword.EMPTY, labels);

        graph.addLabel(category, Elements.all(), Keyword.EMPTY, labels);
        // Shown in the expansion menu and the category tree, not skipped.
        graph.setExcluded(category, false);
        graph.setComposition(category, false);
        graph.setDistributive(category, false);

        return category;
    }


    /**
     * Works from each concept's identifier string. A component's labels occur in exactly the same
     * sets, so summing by its first label gives the component's total. For example, {A}:7 plus
     * {A,B}:2 gives A a count of 9.
     */
    private static void assignCounts(
            CategoryLabeler graph,
            Map<Set<String>, Long> labelCounts) {
        graph.getAll().stream()
                .map(Concept::getIdentifier)
                .map(Identifier::asString)
                .forEach(label -> {
                    long value = labelCounts.entrySet()
                            .stream()
                            .filter(entry -> entry.getKey().contains(label))
                            .mapToLong(Map.Entry::getValue)
                            .sum();
                    final Concept category = graph.getConcept(
                            ModelFactory.identifierOf(label));
                    graph.setObjectCount(category, value);
                });
    }

    /**
     * No caching: every call reruns the full build over the current summary.
     */
    @Override
    public CategoryLabeler provide() {
        return createGraph();
    }
}
