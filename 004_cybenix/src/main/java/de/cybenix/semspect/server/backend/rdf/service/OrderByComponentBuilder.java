/*
 * Turns the dossier property chosen for ordering into a RelationTableComponent that names the
 * table component, the property IRI and the sort direction. A connection id or a rewritten
 * property must be visited first to set the target context; leaf visits then use that context to
 * pick the component. The context is never reset, so each instance handles one property, and a
 * second wrapper throws. Empty means no ordering, while predecessor counts, unrewritten labels and
 * multi properties throw ServerError.
 */
package de.cybenix.semspect.server.backend.rdf.service;

import de.cybenix.rdf.NodeRole;
import de.cybenix.rdf.SortDirection;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.EmptyDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectIdDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectLabelDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectPredecessorCountDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.RewrittenConnectionPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.TypeDossierProperty;

import java.util.Optional;

/**
 * The result is empty only for an empty property; every other outcome is a component or a
 * ServerError.
 */
class OrderByComponentBuilder implements DossierPropertyVisitor<Optional<RelationTableComponent>> {

    /**
     * Null until visitConnectionId or visitRewritten sets it. Leaf visits need it set.
     */
    private ConnectionDossierPropertyId.Target context;

    /**
     * Copied into every component this visitor builds.
     */
    final SortDirection direction;

    final ConnectionDossierQuery owner;

    OrderByComponentBuilder(ConnectionDossierQuery owner, SortDirection direction) {
        this.owner = owner;
        this.direction = direction;
    }

    @Override
    public Optional<RelationTableComponent> visitProperty(DossierProperty property) {
        // Dispatches back through accept so that the matching typed visit runs.
        return property.accept(this);
    }

    @Override
    public Optional<RelationTableComponent> visitEmpty(EmptyDossierProperty property) {
        return Optional.empty();
    }

    @Override
    public Optional<RelationTableComponent> visitObjectId(ObjectIdDossierProperty property) {
        // Object ids sort by the individual-IRI marker, so they make sense only on the left or
        // right node, never on the relation.
        checkContextSet();

        if (context != ConnectionDossierPropertyId.Target.LEFT_OBJECT
                && context != ConnectionDossierPropertyId.Target.RIGHT_OBJECT) {
            throw new ServerError("ObjectId can be retrieved for left_object, right_object only");
        }

        return Optional.of(new RelationTableComponent(direction).withProperty("http://www.semspect.de/individualIRI")
                .withComponent(RdfExplorationUtils.toExplorationRole(context)));
    }

    @Override
    public Optional<RelationTableComponent> visitPredecessorCount(ObjectPredecessorCountDossierProperty property) {
        throw new ServerError("Predecessor count not allowed here");
    }

    @Override
    public Optional<RelationTableComponent> visitType(TypeDossierProperty property) {
        // Type sorts by the relation marker and is accepted only when the context is the relation.
        checkContextSet();

        if (context != ConnectionDossierPropertyId.Target.RELATION) {
            throw new ServerError("Type property only allowed for relation");
        }

        return Optional.of(new RelationTableComponent(direction)
                .withProperty("http://www.semspect.de/relation")
                .withComponent(NodeRole.RELATION));
    }

    @Override
    public Optional<RelationTableComponent> visitObjectLabel(ObjectLabelDossierProperty property) {
        throw new ServerError("ObjectLabelProperty must have been rewritten!");
    }

    @Override
    public Optional<RelationTableComponent> visitModel(Dossier dossier) {
        checkContextSet();

        // Sorts by the single IRI of the dossier's definition, on whichever node role the context
        // maps to.
        return Optional.of(new RelationTableComponent(direction)
                .withProperty(dossier.getDefinition().single().asString())
                .withComponent(RdfExplorationUtils.toExplorationRole(context)));
    }

    @Override
    public Optional<RelationTableComponent> visitConnectionId(ConnectionDossierPropertyId id) {
        if (context != null) {
            throw new ServerError("Context already set");
        }

        // The target comes from the property store, and then the stored value is visited with that
        // target as context.
        context = owner.propertyStore.getTarget(id);
        return owner.propertyStore.getValue(id).accept(this);
    }

    @Override
    public Optional<RelationTableComponent> visitRewritten(RewrittenConnectionPropertyId rewritten) {
        if (context != null) {
            throw new ServerError("Context already set");
        }

        // Same as visitConnectionId, except that the target and the inner property come from the
        // rewritten wrapper itself.
        context = rewritten.getTargetKind();
        return rewritten.getRewrittenProperty().accept(this);
    }

    @Override
    public Optional<RelationTableComponent> visitMulti(MultiDossierProperty property) {
        throw new ServerError("MultiDossierPropertyId not allowed here");
    }

    private void checkContextSet() {
        if (context == null) {
            throw new ServerError("Context not set");
        }
    }

}
