/*
 * Turns one property definition and one connection dossier into a detail cell. createCell tests
 * the definition's kind in a fixed order: left object, left label, right object, right label,
 * relation. Anything else becomes a plain cell of joined values. The object and relation ids are
 * read lazily through suppliers, so a missing id only fails in a branch that needs it. apply is
 * the untyped entry point; it casts its arguments and hands them to createCell.
 */
package de.cybenix.semspect.server.core.dossier.connectioncell;

import de.cybenix.semspect.server.core.factory.export.CellFactory;
import de.cybenix.semspect.server.core.exception.UnexpectedStateException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractConnectionDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionCellImplDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionObjectCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionObjectCellDTO.Side;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.RelationConnectionCellDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;

import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.tinylog.Logger;

/**
 * Creates detail cells for connection rows.
 */
public class ConnectionCellBuilder implements CellFactory {

    /** The established relations between objects. */
    private final RelationGraph relations;

    public ConnectionCellBuilder(RelationGraph graph) {
        this.relations = graph;
    }

    public AbstractConnectionDetailsCellDTO<?>
    createCell(PropertyDefinition propertyDefinition, DossierDirection dossier) {
        // The three suppliers are built up front but read only inside the branches, so a plain
        // property cell never raises UnexpectedStateException over an absent left object, right
        // object or relation value.
        Supplier<String> leftObject = propertySupplier(ConnectionDossierPropertyId.LEFT_OBJECT, dossier);
        Supplier<String> rightObject = propertySupplier(ConnectionDossierPropertyId.RIGHT_OBJECT, dossier);
        Supplier<String> relation = propertySupplier(ConnectionDossierPropertyId.RELATION, dossier);
        Logger.debug("Adding object cell for {}", dossier);
        if (propertyDefinition.isLeftObject()) {
            // For the bare object column the object id is used three times: as id, as database id
            // and as label. For example, id "A" gives a cell labelled "A".
            return objectCell(leftObject.get(),
                    Side.LEFT, leftObject.get());
        } else if (propertyDefinition.isLeftObjectLabel()) {
            // The label variant keeps the object id as id and database id, but its label is every
            // label value of that side joined with commas.
            return objectCell(leftObject.get(),
                    Side.LEFT, joinValues(dossier, ConnectionDossierPropertyId.LEFT_OBJECT_LABEL));
        } else if (propertyDefinition.isRightObject()) {
            return objectCell(rightObject.get(),
                    Side.RIGHT, rightObject.get());
        } else if (propertyDefinition.isRightObjectLabel()) {
            return objectCell(rightObject.get(),
                    Side.RIGHT, joinValues(dossier, ConnectionDossierPropertyId.RIGHT_OBJECT_LABEL));
        } else if (propertyDefinition.isRelation()) {
            // The label comes from the relation graph's super relations of the relation id, and
            // the direction is copied from the dossier. Each relation.get() call runs a fresh
            // lookup.
            return new RelationConnectionCellDTO()
                    .setId(relation.get())
                    .setLabel(relations.getSuperRelations(ModelFactory.relationOf(relation.get())))
                    .setDirection(dossier.getDirection());
        }
        // Fallback for every other property: the description is empty and the label is all of the
        // property's values joined with commas.
        return ((ConnectionCellImplDTO) new ConnectionCellImplDTO()
                .setDescription(""))
                .setLabel(joinValues(dossier, propertyDefinition.getProperty()));

    }

    /** Looks up a required property lazily; fails when it is absent. */
    private Supplier<String> propertySupplier(ConnectionDossierPropertyId id,
            DossierDirection dossier) {
        // The lookup runs again on each get() rather than once. An absent value throws
        // UnexpectedStateException at that moment, not when the supplier is created.
        return () -> dossier.findValue(id).orElseThrow(UnexpectedStateException::new);
    }

    private AbstractConnectionDetailsCellDTO<?> objectCell(String objectId, Side side,
            String label) {
        // The same objectId is stored as both id and database id, and the description is always
        // empty.
        return ((ConnectionObjectCellDTO) new ConnectionObjectCellDTO()
                .setId(objectId)
                .setDatabaseId(objectId)
                .setSide(side)
                .setLabel(label))
                .setDescription("");
    }

    /**
     * Maps each value to its toString and joins the results with commas, so values 1 and "x" give
     * "1,x" and no values give "". RelationCellBuilder uses this method too, which is why it is
     * package-visible and static.
     */
    static String joinValues(DossierDirection dossier, DossierProperty property) {
        return dossier.mapValues(property, Object::toString)
                .collect(Collectors.joining(","));
    }

    @Override
    public Object apply(Object propertyDefinition, Object o) {
        // Arguments of any other type make the casts throw ClassCastException.
        return createCell((PropertyDefinition) propertyDefinition,
                (DossierDirection) o);
    }
}
