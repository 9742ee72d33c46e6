/*
 * Builds a MutableSummary of a graph's schema: the label sets found on nodes, the relationship
 * types, the value type of each property on them, and the names of all property keys. extract
 * streams every node and relationship through one session and merges the three partial summaries.
 * Optionally it then adds labels and relationship types that have no instances. Progress is
 * started with the totals, advanced by one per entity, and finished even when collection fails.
 * The collect methods are also called per slice by the parallel extractor; they write only to the
 * summary they create and to the shared label cache.
 */
package de.cybenix.semspect.server.neo4japp.database.analysis;

import de.cybenix.semspect.server.core.engine.summary.Analyser;
import de.cybenix.semspect.server.core.summary.MutableSummary;
import de.cybenix.semspect.server.core.summary.Summary;
import de.cybenix.semspect.server.core.model.dossier.definition.UndefinableKey;
import de.cybenix.semspect.server.neo4japp.AppConfig;
import de.cybenix.semspect.server.neo4japp.database.GraphDatabase;
import de.cybenix.semspect.server.neo4japp.database.GraphSession;
import de.cybenix.semspect.server.neo4japp.database.GraphStatistics;
import de.cybenix.utils.collections.CollectionUtils;
import de.cybenix.utils.pair.Pair;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.neo4j.graphdb.Label;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Relationship;
import org.neo4j.graphdb.RelationshipType;
import org.tinylog.Logger;

/**
 * Collects all labels and their associated attribute types from the neo4j
 * database using it's Java API.
 */
public class SchemaExtractor implements Analyser {

    /**
     * Static and shared by all instances and threads; it holds no state.
     */
    private static final PropertyTypeFunction typeMapper = PropertyTypeMapper.create();

    private final GraphDatabase database;

    /**
     * Applied to label names in labelNames and addEmptyEntities; relationship type names never
     * pass through it.
     */
    private final Predicate<String> labelFilter;

    private final ProgressListener progress;

    ///  useful because many labels repeat
    private final ConcurrentHashMap<Set<Label>, Set<String>> labelSetCache = new ConcurrentHashMap<>();

    /**
     * Tool to extract categories with their attribute types from a neo4j database.
     *
     * @param database manage neo4j database
     * @param labelFilter predicate to filter labels, iow. select what is a `Category`.
     */
    public SchemaExtractor(GraphDatabase database,
                           Predicate<String> labelFilter,
                           ProgressListener progress) {
        this.database = database;
        this.labelFilter = labelFilter;
        this.progress = progress;
    }

    /**
     * Create a new `SchemaExtractor`.
     *
     * @param database manage neo4j database
     * @param labelFilter predicate to filter labels, iow. select what is a `Category`.
     */
    public static SchemaExtractor create(final GraphDatabase database,
                                         final Predicate<String> labelFilter,
                                         final ProgressListener progress) {
        return new SchemaExtractor(database, labelFilter, progress);
    }

    public MutableSummary extract() {
        // Starts as null so that the finally block passes null to progress if collection throws.
        MutableSummary result = null;
        try (GraphSession session = database.beginSession()) {

            // The totals let the progress monitor compute a percentage.
            progress.start(GraphStatistics.countNodes(session),
                    GraphStatistics.countRelationships(session));
            // Nodes, relationships and key names all come from this one session.
            result = collectAll(
                    session.allNodes(),
                    session.allRelationships(),
                    session.streamPropertyKeys());
            // addEmptyEntities opens a second session while this one is still open.
            addEmptyEntities(result);
            // Committing before return means finish is reported only after the commit has
            // succeeded.
            session.commit();
            return result;
        } finally {
            // Runs on success and on failure, so the progress timer is always released.
            progress.finish(result);
        }
    }

    MutableSummary collectAll(Stream<Node> nodes,
                                   Stream<Relationship> rels,
                                   Stream<String> names) {
        // The relationship and name summaries are merged into the node summary, which is returned.
        final MutableSummary nodesRes = collectNodes(nodes);
        final MutableSummary relsRes = collectRelationships(rels);
        final MutableSummary namesRes = collectNames(names);

        nodesRes.merge(relsRes);
        nodesRes.merge(namesRes);
        return nodesRes;
    }

    MutableSummary collectNodes(Stream<Node> nodes) {
        final MutableSummary summary = new MutableSummary();

        // Progress advances by one per node, so the monitor's count tracks the nodes processed.
        nodes.forEach((node) -> {
            addNode(node, summary);
            progress.nodeDone(1L);
        });
        return summary;
    }

    MutableSummary collectRelationships(Stream<Relationship> rels) {
        final MutableSummary summary = new MutableSummary();

        rels.forEach((rel) -> {
            addRelationship(rel, summary);
            progress.relationshipDone(1L);
        });

        return summary;
    }

    /**
     * Adds every key name the database reports, whether or not any node or relationship seen here
     * carries it.
     */
    MutableSummary collectNames(Stream<String> names) {
        final MutableSummary summary = new MutableSummary();
        names.forEach(summary::addAttribute);
        return summary;
    }

    private void addRelationship(Relationship rel, MutableSummary acc) {
        // The type is counted once per relationship, and the relationship's properties are
        // recorded under that type name.
        final String typeName = rel.getType().name();
        acc.incrementRelType(typeName);
        addProperties(rel.getAllProperties(), (attributes) -> acc.addRelationshipAttributes(typeName, attributes));
    }

    private void addNode(Node node, MutableSummary acc) {
        // The filtered label set may be empty when all of a node's labels are rejected; it is
        // still recorded as a label set.
        final var types = labelNames(node.getLabels());
        acc.addLabelSet(types);
        addProperties(node.getAllProperties(), (attributes) -> acc.addCategoryAttributes(types, attributes));
    }

    /**
     * Collects the labels into a set used as the cache key, so nodes carrying the same labels in
     * any order share one entry. The filtered name set is computed once per distinct label
     * combination, and the same set instance is returned for all such nodes. computeIfAbsent on
     * the concurrent map lets parallel tasks share the cache.
     */
    private Set<String> labelNames(Iterable<Label> labels) {
        final Set<Label> set = CollectionUtils.newSet();

        for (Label l : labels) {
            set.add(l);
        }

        return this.labelSetCache.computeIfAbsent(set, (labelSet) -> labelSet
                .stream()
                .map(Label::name)
                .filter(this.labelFilter)
                .collect(Collectors.toSet()));
    }

    /**
     * Lazily pairs each property key with its value type; the consumer decides under which label
     * set or relationship type the pairs are recorded.
     */
    private void addProperties(Map<String, Object> props,
                               Consumer<Stream<Pair<String, UndefinableKey>>> add) {
        add.accept(props.entrySet()
                .stream()
                .map((entry) -> new Pair<>(entry.getKey(), toPropertyValue(entry.getValue()))));
    }

    /**
     * Derive the attribute value type from the object returned by neo4j.
     *
     * @param obj return value of neo4j java api
     * @return the value type, or {@link UndefinableKey#UNDEFINED} if the value is not supported
     */
    private UndefinableKey toPropertyValue(Object obj) {
        // Relies on the ValueType inside the Optional also being an UndefinableKey, which the cast
        // below requires.
        Optional<?> entry = (Optional<?>) typeMapper.apply(obj);
        if (entry.isPresent()) {
            return (UndefinableKey) entry.get();
        }
        // Logs a warning for each such value, for example an Integer[], and records it as
        // UNDEFINED instead of failing.
        Logger.warn("Unsupported property value {}.", obj);
        return UndefinableKey.UNDEFINED;
    }

    /**
     * Add labels and relationshipTypes that does not have any instances in the
     * database.
     */
    void addEmptyEntities(MutableSummary summary) {
        // With this setting on, the summary keeps only entities that have instances.
        if (AppConfig.HIDE_EMPTY_ENTITIES) {
            Logger.debug("Empty entities are hidden.");
            return;
        }
        try (GraphSession session = database.beginSession()) {
            // Labels already in the summary are snapshotted first, so only labels without
            // instances are added.
            final Set<String> labels = summary
                    .getLabels()
                    .collect(Collectors.toSet());

            // Labels without instances go through the same labelFilter as labels found on nodes.
            GraphStatistics.allLabels(session)
                    .map(Label::name)
                    .filter(labelFilter)
                    .filter((name) -> !labels.contains(name))
                    .forEach(summary::addLabel);

            final Set<String> all = summary.getRelTypes().collect(Collectors.toSet());

            // Relationship types are added without any filter.
            CollectionUtils.stream(session.relationshipTypes())
                    .map(RelationshipType::name)
                    .filter((label) -> !all.contains(label))
                    .forEach(summary::addRelType);
        }
    }

    @Override
    public Summary analyse() {
        // Runs the sequential extraction.
        return extract();
    }
}
