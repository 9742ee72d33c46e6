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

    private final Summary dossierAccess;
    private final LocalizedMessages graphStore;

    private final KeyMapper propertyCatalog;

    RelationGraphFactory(Summary dossierAccess, LocalizedMessages graphStore, KeyMapper propertyCatalog) {
        this.dossierAccess = dossierAccess;
        this.graphStore = graphStore;
        this.propertyCatalog = propertyCatalog;
    }

    public static RelationGraphHolder create(Summary dossierAccess, LocalizedMessages graphStore, KeyMapper propertyCatalog) {
        return new RelationGraphFactory(dossierAccess, graphStore, propertyCatalog);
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
        RelationGraph result = fillGraph(dossierAccess.getRelTypeCounts(), graphStore);
        result.assignId(dossierAccess.getTotalRelCount(), null);
        return result;
    }

    /**
     * The map parameter shadows the field of the same name, so only the name-to-id map is read
     * here. Each entry becomes a top concept labelled with its own name under the empty keyword.
     * The concept stores the map value as its count and is registered under an identifier made
     * from the name. An empty map yields a graph with no nodes besides whatever the root
     * assignment adds.
     */
    private RelationGraph fillGraph(Map<String, Long> dossierAccess, LocalizedMessages graphStore) {
        final SemanticStore fillGraph = SemanticStore.createDefault(graphStore, Keyword.EMPTY, this.propertyCatalog);
        dossierAccess.forEach((key, value) -> {
            TopConcept topConcept = ModelFactory.topConceptOf(key);
            fillGraph.register(topConcept);
            fillGraph.add(topConcept, Elements.all(), Keyword.EMPTY, Set.of(key));
            fillGraph.add(topConcept, Elements.all(), Keyword.EMPTY, Set.of(key));
            fillGraph.assign(topConcept, value);
            fillGraph.put(ModelFactory.identifierOf(key), topConcept);
        });
        return fillGraph;
    }

    /**
     * Each provide call reads the source again and builds a new graph.
     */
    @Override
    public RelationGraph provide() {
        return this.buildGraph();
    }

}
