/*
 * Answers a node request by building a small two-node query. The object identified by objectId is
 * linked, through the given top relation and direction, to a definition node for the generator
 * category. The built query's root definition is then handed, together with objectId2, to the
 * result mapper, whose DossierNodeAction supplies the returned NodeDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.CategoryReference;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.term.ConceptSetFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.node.Definition;
import de.cybenix.semspect.server.core.model.node.DossierBuilder;
import de.cybenix.semspect.server.core.model.node.Query;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;
import de.cybenix.semspect.server.core.messages.MessageSource;

import java.util.function.BiFunction;

public class NodeQueryAction extends ObjectActionBase implements RelationAction{
    private final TopRelation model;
    private final Direction direction;
    private final CategoryReference generatorId;
    private final long objectId2;
    /**
     * Maps the definition and objectId2 to the action that actually produces the NodeDTO; this
     * class only assembles its input.
     */
    private final BiFunction<Definition, Long, DossierNodeAction> resultMapper;

    // gen to obj -> dossier -> generator description -> connect

    NodeQueryAction(final Identifier objectId,
                    final TopRelation model,
                    final Direction direction,
                    final CategoryReference generatorId,
                    final long objectId2,
                    final ConceptQuery query,
                    final MessageSource messages,
                    final BiFunction<Definition, Long, DossierNodeAction> resultMapper) {
        super(objectId, query, messages);
        this.model = model;
        this.direction = direction;
        this.generatorId = generatorId;
        this.objectId2 = objectId2;
        this.resultMapper = resultMapper;
    }

    public NodeDTO buildNodeDTO() {
        // A fresh builder is created on each call, so the fixed node keys root_object_id and
        // gen_id only need to be unique within this one query.
        final DossierBuilder builder = new DossierBuilder();
        final var root = builder.addTerminal(ModelFactory.identifierOf("root_object_id"), objectId);
        final var definition = builder.addDefinition(ModelFactory.identifierOf("gen_id"),
            ConceptSetFactory.fromCategory(generatorId), false);
        builder.connect(root, model, definition, direction, true, false);
        // The definition node, not the object node, becomes the root, which is why the root is
        // cast to Definition below.
        builder.setRoot(definition);
        final Query description = builder.build();
        return resultMapper.apply(description.root().cast(Definition.class), objectId2).perform();
    }

    @Override
    public NodeDTO perform() {
        return buildNodeDTO();
    }
}
