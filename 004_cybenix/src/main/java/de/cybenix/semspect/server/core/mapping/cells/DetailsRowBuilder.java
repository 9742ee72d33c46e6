/*
 * Turns each dossier value into one row DTO that holds one cell per column definition, and marks
 * each cell with whether it holds a hit. The whole input stream is consumed eagerly into a list,
 * so every row exists when buildRows returns. Row and cell types stay generic: the cell factory
 * makes the cells and the row supplier makes each empty row.
 */
package de.cybenix.semspect.server.core.mapping.cells;

import de.cybenix.semspect.server.core.mapping.HitFilter;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractCellWithHitDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.DetailsRowDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierValues;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class DetailsRowBuilder<
        DOSSIERVALUES extends DossierValues,
        CELL extends AbstractCellWithHitDTO<?>,
        ROW extends DetailsRowDTO<CELL>>
    implements RowsMapper<DOSSIERVALUES, List<ROW>> {

  private final HitFilter hitChecker;
  private final RowCellFactory<DOSSIERVALUES, CELL> cellFactory;
  private final Supplier<ROW> rowSupplier;

  public DetailsRowBuilder(
      HitFilter hitChecker,
      RowCellFactory<DOSSIERVALUES, CELL> cellFactory,
      Supplier<ROW> rowSupplier) {
    this.hitChecker = hitChecker;
    this.cellFactory = cellFactory;
    this.rowSupplier = rowSupplier;
  }

  public List<ROW> buildRows(
      Stream<DOSSIERVALUES> dossierValues, List<DossierPropertyDescriptor> headerDefinitions) {
    return dossierValues
        .map(values -> buildRow(headerDefinitions, values))
        .collect(Collectors.toList());
  }

  private ROW buildRow(
      List<DossierPropertyDescriptor> headerDefinitions, DOSSIERVALUES dossierValues) {
    // Collecting with rowSupplier needs ROW to be a collection of cells. The supplier is called
    // once per row, so each row gets its own instance, and the cells keep the order of
    // headerDefinitions.
    var row =
        headerDefinitions.stream()
            .map(h -> buildCell(h, dossierValues))
            .collect(Collectors.toCollection(rowSupplier));

    Logger.debug("Created row {}  for values {}", row, dossierValues);
    return row;
  }

  private CELL buildCell(DossierPropertyDescriptor h, DOSSIERVALUES values) {
    var dto = cellFactory.apply(h, values);
    // The hit flag is set only after the cell exists because hitChecker inspects the finished cell
    // together with its column definition.
    dto.setHit(hitChecker.containsHit(dto, h));
    return dto;
  }

  @Override
  public List<ROW> apply(
      Stream<DOSSIERVALUES> dossierValues, List<DossierPropertyDescriptor> headerDefinitions) {
    return buildRows(dossierValues, headerDefinitions);
  }
}
