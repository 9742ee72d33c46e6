/*
 * Builds a relation graph from a summary's per-type relationship counts. For each type it creates
 * a relation, stores the type name as its label set under the empty scope, uses the count as its
 * id, and binds the type's scope identifier to it. After all types are in, it adds the top
 * relation with the total relationship count as its id. createResource just calls build, and each
 * call produces a new graph.
 */
package de.cybenix.semspect.server.core.store.graph;

import de.cybenix.semspect.server.core.summary.Summary;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.label.Labels;
import de.cybenix.semspect.server.core.component.Module;
import de.cybenix.semspect.server.core.registry.StringMapper;
import de.cybenix.semspect.server.core.messages.MessageSource;

import java.util.Map;
import java.util.Set;

/**
 * Factory class for building relation graphs.
 */
public class RelationGraphFactory implements ResourceFactory {
    /**
     * Source of the relation type counts.
     */
    private final Summary summary;

    /**
     * Messages.
     */
    private final MessageSource messages;

    /**
     * String mapper.
     */
    private final StringMapper stringMapper;

    /**
     * Constructor.
     *
     * @param kb      Summary.
     * @param msgs    Message source
     * @param strMap  String mapper.
     */
    RelationGraphFactory(final Summary kb, final MessageSource msgs, final StringMapper strMap) {
        summary = kb;
        messages = msgs;
        stringMapper = strMap;
    }

    /**
     * Returns the factory as a ResourceFactory, so callers reach build through createResource.
     */
    public static ResourceFactory create(final Summary kb, final MessageSource msgs, final StringMapper strMap) {
        return new RelationGraphFactory(kb, msgs, strMap);
    }

    public RelationGraph build() {
        final RelationGraph relationGraph;
        // The types are filled in before the top relation is added. The top relation takes the
        // summary's total count as its id, separate from the per-type counts.
        relationGraph = populate(summary.getRelTypeCounts(), messages);
        relationGraph.addTopRelation(summary.getTotalRelCount(), null);
        return relationGraph;
    }

    private RelationGraph populate(Map<String, Long> relTypeCounts, final MessageSource messages) {
        // Starts from the default components with the empty scope, so every label stored below
        // belongs to the unscoped view.
        final DefaultRelationGraph relationGraph = DefaultRelationGraph.create(messages, Text.EMPTY, stringMapper);
        relTypeCounts.forEach((relType, count) -> {
            final TopRelation relation = ModelFactory.relationOf(relType);
            relationGraph.getSubRelations(relation);
            relationGraph.saveWithScope(relation, Labels.setLabel(), Text.EMPTY, Set.of(relType));
            relationGraph.saveWithScope(relation, Labels.setLabel(), Text.EMPTY, Set.of(relType));
            // The count is unboxed from Long here, so a null count in the map throws
            // NullPointerException and stops the population.
            relationGraph.setId(relation, (long) count);
            // Binds the identifier from ModelFactory.scopeOf(relType), letting the relation be
            // found by its type name later.
            relationGraph.put(ModelFactory.scopeOf(relType), relation);
        });

        return relationGraph;
    }

    @Override
    public Module createResource() {
        return build();
    }
}
