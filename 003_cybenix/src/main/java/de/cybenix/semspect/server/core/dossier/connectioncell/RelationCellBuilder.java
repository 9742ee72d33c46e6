/*
 * Builds detail cells for connection rows. Only the relation column gets special handling: its
 * label joins the relation graph's super relations with a localized word for the dossier's
 * direction. Every other property, including the object columns, becomes a plain cell of
 * comma-joined values via ConnectionCellBuilder.joinValues. Direction words come from the message
 * provider and are cached per direction by a memoized function that wraps directionLabel. apply
 * casts its untyped arguments and hands them to createCell.
 */
package de.cybenix.semspect.server.core.dossier.connectioncell;

import de.cybenix.semspect.server.core.factory.export.CellFactory;
import de.cybenix.semspect.server.core.exception.UnexpectedStateException;
import de.cybenix.semspect.server.core.messages.BoundMessages;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractConnectionDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionCellImplDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.RelationConnectionCellDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierDirection;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.store.graph.RelationGraph;
import de.cybenix.utils.memo.MemoizedFunction;
import de.cybenix.utils.memo.Memoizers;

import org.tinylog.Logger;

/**
 * Creates detail cells for connection rows; relation cells are labelled with their direction.
 */
public class RelationCellBuilder implements CellFactory {

    /** Container of established relations between objects. */
    private final RelationGraph connectionFormatter;

    /** Message provider. */
    private final BoundMessages messages;

    /** Cached direction labels. */
    private final MemoizedFunction<Direction, String> directionLabels = Memoizers.memoize(this::directionLabel);

    public RelationCellBuilder(RelationGraph connectionFormatter, BoundMessages messages) {
        this.connectionFormatter = connectionFormatter;
        this.messages = messages;
    }

    public AbstractConnectionDetailsCellDTO<?> createCell(PropertyDefinition propertyDefinition,
            DossierDirection dossier) {
        Logger.debug("Adding object cell for {}", dossier);
        if (propertyDefinition.isRelation()) {
            // The relation id is read only for the relation column. A dossier without it throws
            // UnexpectedStateException.
            String value = dossier.findValue(ConnectionDossierPropertyId.RELATION)
                    .orElseThrow(UnexpectedStateException::new);
            // The label is the super relations, a space, then the direction word. For example,
            // super relations "knows" with an outgoing direction give "knows " followed by the
            // text of csv.direction.outgoing.
            String label = connectionFormatter.getSuperRelations(ModelFactory.relationOf(value))
                    + " " + directionLabels.apply(dossier.getDirection());

            // The cell id is the raw relation value, and the direction is kept as data alongside
            // the label.
            return new RelationConnectionCellDTO()
                    .setId(value)
                    .setLabel(label)
                    .setDirection(dossier.getDirection());
        }

        // Any other property becomes a value cell with an empty description and its values joined
        // by commas.
        return ((ConnectionCellImplDTO) new ConnectionCellImplDTO()
                .setDescription(""))
                .setLabel(ConnectionCellBuilder.joinValues(dossier, propertyDefinition.getProperty()));
    }

    /**
     * Maps each of the three directions to a message key. It is reached through directionLabels,
     * so a direction already seen is answered from the cache.
     */
    private String directionLabel(Direction direction) {
        switch (direction) {
        case INCOMING:
            return messages.getMessage("csv.direction.incoming");
        case OUTGOING:
            return messages.getMessage("csv.direction.outgoing");
        case BIDIRECTIONAL:
            return messages.getMessage("csv.direction.bidirectional");
        default:
            // Any other Direction constant throws here. A null direction already fails at the
            // switch with NullPointerException.
            throw new UnexpectedStateException(direction);
        }
    }

    @Override
    public Object apply(Object propertyDefinition, Object o) {
        // The casts throw ClassCastException when the arguments have other types.
        return createCell((PropertyDefinition) propertyDefinition,
                (DossierDirection) o);
    }
}
