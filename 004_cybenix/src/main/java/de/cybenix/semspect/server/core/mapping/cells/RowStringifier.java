/*
 * Turns dossier values into CSV-style rows of strings: for each value and each column it builds a
 * cell DTO, then flattens that cell's values into one string. The result is a lazy stream, so
 * cells are built and logged only when the stream is read, not when apply returns. Cells keep the
 * order of the column list.
 */
package de.cybenix.semspect.server.core.mapping.cells;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractCellWithHitDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierValues;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class RowStringifier<DOSSIERVALUES extends DossierValues, ROW extends AbstractCellWithHitDTO<?>>
    implements RowsMapper<DOSSIERVALUES, Stream<List<String>>> {

  /**
   * Joins the values of one cell, so a cell with values a and b becomes "a;b".
   */
  private static final String separator = ";";

  private final RowCellFactory<DOSSIERVALUES, ROW> cellFactory;

  public RowStringifier(RowCellFactory<DOSSIERVALUES, ROW> cellFactory) {
    this.cellFactory = cellFactory;
  }

  public Stream<List<String>> stringifyRows(
      Stream<DOSSIERVALUES> dossierValues, List<DossierPropertyDescriptor> headerDefinitions) {
    // The same column list is reused for every row, so it must not change while the returned
    // stream is being read.
    return dossierValues.map(values -> stringifyRow(headerDefinitions, values));
  }

  private List<String> stringifyRow(
      List<DossierPropertyDescriptor> headerDefinitions, DOSSIERVALUES values) {
    List<String> row =
        headerDefinitions.stream()
            .map(h -> cellFactory.apply(h, values))
            .map(dto -> dto.getValuesAsString().collect(Collectors.joining(separator)))
            .collect(Collectors.toList());

    Logger.debug("Created row {}  for values {}", row, values);
    return row;
  }

  @Override
  public Stream<List<String>> apply(
      Stream<DOSSIERVALUES> dossierValues, List<DossierPropertyDescriptor> headerDefinitions) {
    return stringifyRows(dossierValues, headerDefinitions);
  }
}
