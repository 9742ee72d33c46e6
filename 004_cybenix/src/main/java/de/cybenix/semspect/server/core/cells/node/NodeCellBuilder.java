/*
 * Builds the cell for one node row and one column. The object header column gives an object cell
 * carrying the node id, a label and a description formatted against the single spec, the image URL
 * and the identifiers of the concepts the node's sources map to. Every other column gives a string
 * cell holding that property's values. The untyped apply casts its arguments and delegates to
 * build.
 */
package de.cybenix.semspect.server.core.cells.node;

import de.cybenix.semspect.server.core.mapping.cells.RowCellFactory;
import de.cybenix.semspect.server.core.mapping.cells.SortedSlotValueFormatter;
import de.cybenix.semspect.server.core.mapping.cells.SortedValueFormatter;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractNodeDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ObjectNodeDetailsCellDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.StringNodeDetailsCellDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierBuilder;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.spec.SingleSpec;
import de.cybenix.semspect.server.core.registry.KeyMapper;
import de.cybenix.semspect.server.core.support.category.CategoryIndex;

import java.util.HashSet;
import java.util.stream.Collectors;

import org.tinylog.Logger;

public class NodeCellBuilder implements RowCellFactory {

  /**
   * The spec both formatters render against when building the header cell's label and description.
   */
  private final SingleSpec modelContext;
  private final CategoryIndex categoryResolver;

  public NodeCellBuilder(SingleSpec spec, CategoryIndex categoryIndex) {
    modelContext = spec;
    categoryResolver = categoryIndex;
  }

  public AbstractNodeDetailsCellDTO<?, ?> build(DossierPropertyDescriptor propertyDef, DossierBuilder cell) {
    if (propertyDef.isObjectHeader()) {
      // A missing object id throws ServerError. The id text fills the id, the database id and the
      // native value alike.
      final String elementId = cell.getSingleMapped(DossierProperty.OBJECT_ID, Object::toString).orElseThrow(ServerError::new);
      Logger.debug("Adding object cell for {}", cell);
      return new ObjectNodeDetailsCellDTO()
          .setId(elementId)
          .setDatabaseId(elementId)
          .addNativeValue(elementId)
          .setLabel(label(cell))
          .setDescription(describe(cell))
          .setImageUrl(cell.getImageUrl())
          .setCategoryIds(categoryResolver.toConcepts(new HashSet<>(cell.getSources())).stream()
              .map(Concept::getIdentifier)
              .map(Identifier::asString)
              .collect(Collectors.toList()));
    }
    // For non-header columns, the values of the descriptor's property are added without any
    // formatting.
    StringNodeDetailsCellDTO dto = new StringNodeDetailsCellDTO();
    dto.addValues(cell.getValues(propertyDef.getProperty()));
    return dto;
  }

  /**
   * The description uses SortedValueFormatter, while the label uses SortedSlotValueFormatter. Both
   * use identity key mapping and the same spec.
   */
  private String describe(DossierBuilder cell) {
    return new SortedValueFormatter(cell, KeyMapper.IDENTITY).formatSingle(modelContext);
  }

  private String label(DossierBuilder cell) {
    return new SortedSlotValueFormatter(cell, KeyMapper.IDENTITY).formatSingle(modelContext);
  }

  // Untyped entry point; delegates to build.
  @Override
  public Object apply(Object o, Object o1) {
    // Casts its arguments to a descriptor and a DossierBuilder in that order, and throws
    // ClassCastException otherwise.
    return build((DossierPropertyDescriptor) o, (DossierBuilder) o1);
  }
}
