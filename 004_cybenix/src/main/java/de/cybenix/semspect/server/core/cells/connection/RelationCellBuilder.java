/*
 * Builds cells for relation listings. The relation id property gives a relation cell labelled with
 * the graph's description of the relation plus a localized direction word, and any other property
 * gives a plain text cell built with ConnectionCellBuilder.joinValues. Direction words come from
 * MessageLookup through directionLabel, which is wrapped with Memoize.memoize per Direction. The
 * untyped apply casts its arguments and delegates to build.
 */
package de.cybenix.semspect.server.core.cells.connection;

import de.cybenix.semspect.server.core.mapping.cells.RowCellFactory;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.messages.MessageLookup;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractConnectionDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionCellImplDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.RelationConnectionCellDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierColumn;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.utils.memo.Memoize;
import de.cybenix.utils.memo.ResettableFunction;

import org.tinylog.Logger;

public class RelationCellBuilder implements RowCellFactory {

  private final RelationGraph labelResolver;
  private final MessageLookup messages;

  /**
   * The initializer captures this::directionLabel before the constructor assigns messages. That
   * works because the function is only called from build, after construction.
   */
  private final ResettableFunction<Direction, String> directionLabels = Memoize.memoize(this::directionLabel);

  public RelationCellBuilder(RelationGraph relationGraph, MessageLookup messageLookup) {
    labelResolver = relationGraph;
    messages = messageLookup;
  }

  public AbstractConnectionDetailsCellDTO<?> build(DossierPropertyDescriptor propertyDef, DossierColumn column) {
    Logger.debug("Adding object cell for {}", column);

    if (propertyDef.isRelationId()) {
      // Unlike ConnectionCellBuilder, the relation value is read once and reused, and a missing
      // value throws ServerError.
      String relation = column.getSingleString(ConnectionDossierPropertyId.RELATION).orElseThrow(ServerError::new);

      // A single space joins the two parts. For example, a description "knows" and an outgoing
      // word "outgoing" give "knows outgoing". No image URL is set on this cell.
      String label = labelResolver.describe(labelResolver.require(ModelFactory.identifierOf(relation))) + " "
          + directionLabels.apply(column.getDirection());
      return new RelationConnectionCellDTO()
          .setId(relation)
          .setLabel(label)
          .setDirection(column.getDirection());
    } else {
      // Every non-relation property gets a blank description and its values joined by commas.
      return new ConnectionCellImplDTO()
          .setDescription("")
          .setLabel(ConnectionCellBuilder.joinValues(column, propertyDef.getProperty()));
    }
  }

  private String directionLabel(Direction direction) {
    // A null direction makes this switch throw NullPointerException. Each known constant maps to
    // its own message key.
    switch (direction) {
      case INCOMING:
        return messages.getMessage("csv.direction.incoming");
      case OUTGOING:
        return messages.getMessage("csv.direction.outgoing");
      case BIDIRECTIONAL:
        return messages.getMessage("csv.direction.bidirectional");
    }
    // Reached only if Direction gained a constant this switch does not know.
    throw new IncompatibleClassChangeError();
  }

  // Untyped entry point; delegates to build.
  @Override
  public Object apply(Object o, Object o1) {
    // Casts its arguments to a descriptor and a column in that order, and throws
    // ClassCastException otherwise.
    return build((DossierPropertyDescriptor) o, (DossierColumn) o1);
  }
}
