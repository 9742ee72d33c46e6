package de.cybenix.semspect.server.core.relationgraph;

import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.messages.LocalizedMessages;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TopConcept;
import de.cybenix.semspect.server.core.model.element.Elements;
import de.cybenix.semspect.server.core.summary.Summary;

import java.util.Map;
import java.util.Set;

/**
 * The default implementation for the {@link RelationGraphHolder} interface.
 * <p>
 * Reads in the current object graph from the {@link DossierSource}
 * and exposes a {@link RelationGraph}.
 *
 * @see RelationGraphHolder
 * @see DossierSource
 * @see RelationGraph
 */
public class RelationGraphFactory implements RelationGraphHolder {

    private final Summary summary;
    private final LocalizedMessages messages;

    private final KeyMapper keyMapper;

    RelationGraphFactory(Summary summary, LocalizedMessages messages, KeyMapper keyMapper) {
        this.summary = summary;
        this.messages = messages;
        this.keyMapper = keyMapper;
    }

    public static RelationGraphHolder create(Summary summary, LocalizedMessages messages, KeyMapper keyMapper) {
        return new RelationGraphFactory(summary, messages, keyMapper);
    }

    /**
     * Create and return a new instance of RelationGraph,
     * filled from the {@link DossierSource}.
     *
     * @return A new, filled graph instance
     */
    public RelationGraph buildGraph() {
        // The root id is assigned only after every name has been turned into a node. It has no
        // origin identifier.
        RelationGraph result = fillGraph(summary.getRelTypeCounts(), messages);
        result.addTopRelation(summary.getTotalRelCount(), null);
        return result;
    }

    /**
     * Each entry becomes a top concept labelled with its own name under the empty keyword.
     * The concept stores the map value as its count and is registered under an identifier made
     * from the name. An empty map yields a graph with no nodes besides whatever the root
     * assignment adds.
     */
    private RelationGraph fillGraph(Map<String, Long> relTypeCounts, LocalizedMessages messages) {
        final SemanticStore graph = SemanticStore.createDefault(messages, Keyword.EMPTY, this.keyMapper);
        relTypeCounts.forEach((key, value) -> {
            TopConcept topConcept = ModelFactory.topConceptOf(key);
            graph.register(topConcept);
            graph.add(topConcept, Elements.all(), Keyword.EMPTY, Set.of(key));
            graph.add(topConcept, Elements.all(), Keyword.EMPTY, Set.of(key));
            graph.assign(topConcept, value);
            graph.put(ModelFactory.identifierOf(key), topConcept);
        });
        return graph;
    }

    /**
     * Each provide call reads the source again and builds a new graph.
     */
    @Override
    public RelationGraph provide() {
        return this.buildGraph();
    }

}
