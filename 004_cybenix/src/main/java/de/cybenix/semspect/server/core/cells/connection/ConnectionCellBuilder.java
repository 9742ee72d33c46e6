/*
 * Turns one connection column into a single detail cell, choosing the kind of cell from the
 * property descriptor it is asked for. Left or right object columns give object cells, their label
 * columns give object cells labelled from label values, the relation id column gives a relation
 * cell, and any other property gives a plain text cell. The left, right and relation identifiers
 * are read through suppliers, so a missing value raises ServerError only when the chosen branch
 * reads it. The untyped apply casts its arguments and hands them to build, and RelationCellBuilder
 * reuses joinValues.
 */
package de.cybenix.semspect.server.core.cells.connection;

import de.cybenix.semspect.server.core.mapping.cells.RowCellFactory;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractConnectionDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionCellImplDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionObjectCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.RelationConnectionCellDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierColumn;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;

import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class ConnectionCellBuilder implements RowCellFactory {

  /**
   * Used only in the relation branch, where require turns the relation identifier into a graph
   * element and describe turns that element into the cell label.
   */
  private final RelationGraph labelResolver;

  public ConnectionCellBuilder(RelationGraph relationGraph) {
    labelResolver = relationGraph;
  }

  public AbstractConnectionDetailsCellDTO<?> build(DossierPropertyDescriptor propertyDef, DossierColumn column) {
    // Nothing is read here. For a plain property column none of these suppliers is called, so a
    // column without a relation value still yields a text cell.
    Supplier<String> leftObject = valueSupplier(ConnectionDossierPropertyId.LEFT_OBJECT, column);
    Supplier<String> rightObject = valueSupplier(ConnectionDossierPropertyId.RIGHT_OBJECT, column);
    Supplier<String> relation = valueSupplier(ConnectionDossierPropertyId.RELATION, column);
    Logger.debug("Adding object cell for {}", column);

    if (propertyDef.isLeftObject()) {
      // The object cell uses the left identifier as its label as well as its id, and the column's
      // primary field becomes the image URL.
      return objectCell(leftObject.get(), ConnectionObjectCellDTO.Side.LEFT, leftObject.get(), column.getPrimaryField());
    } else if (propertyDef.isLeftObjectLabel()) {
      // Label cells keep the left identifier as id but take their label from every left label
      // value joined by commas, and they carry no image URL.
      return objectCell(leftObject.get(), ConnectionObjectCellDTO.Side.LEFT,
          joinValues(column, ConnectionDossierPropertyId.LEFT_LABEL_OBJECT), null);
    } else if (propertyDef.isRightObject()) {
      // Mirrors the left branch with the right identifier and the column's secondary field.
      return objectCell(rightObject.get(), ConnectionObjectCellDTO.Side.RIGHT, rightObject.get(), column.getSecondaryField());
    } else if (propertyDef.isRightObjectLabel()) {
      return objectCell(rightObject.get(), ConnectionObjectCellDTO.Side.RIGHT,
          joinValues(column, ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT), null);
    } else if (propertyDef.isRelationId()) {
      // The relation identifier is read through the supplier twice, once for the id and once for
      // the label lookup. The direction comes from the column and the tertiary field becomes the
      // image URL.
      return new RelationConnectionCellDTO()
          .setId(relation.get())
          .setLabel(labelResolver.describe(labelResolver.require(ModelFactory.identifierOf(relation.get()))))
          .setDirection(column.getDirection())
          .setImageUrl(column.getTertiaryField());
    } else {
      // Fallback for every other property: the label is the comma-joined values of that property
      // and the description is blank.
      return new ConnectionCellImplDTO()
          .setDescription("")
          .setLabel(joinValues(column, propertyDef.getProperty()));
    }
  }

  private Supplier<String> valueSupplier(ConnectionDossierPropertyId id, DossierColumn column) {
    // The Optional from getSingleString is unwrapped only when get is called, so an empty value
    // throws a new ServerError at that moment.
    return () -> column.getSingleString(id).orElseThrow(ServerError::new);
  }

  /**
   * Id and database id are both set to the same identifier, and the description is always blank.
   */
  private AbstractConnectionDetailsCellDTO<?> objectCell(final String id, final ConnectionObjectCellDTO.Side side,
                                                         final String label, final String imageUrl) {
    return new ConnectionObjectCellDTO()
        .setId(id)
        .setDatabaseId(id)
        .setSide(side)
        .setLabel(label)
        .setImageUrl(imageUrl)
        .setDescription("");
  }

  /**
   * Each value of the property becomes its toString form and the parts are joined with commas. For
   * example, the values 3 and "a" give "3,a", and a single value gives just its text.
   */
  static String joinValues(DossierColumn column, DossierProperty property) {
    return column.mapValues(property, Object::toString).collect(Collectors.joining(","));
  }

  // Untyped entry point; delegates to build.
  @Override
  public Object apply(Object o, Object o1) {
    // A ClassCastException results if the arguments are not a descriptor and a column, in that
    // order.
    return build((DossierPropertyDescriptor) o, (DossierColumn) o1);
  }
}
