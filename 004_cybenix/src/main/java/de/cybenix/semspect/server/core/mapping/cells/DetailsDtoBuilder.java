/*
 * Builds a details DTO of any shape from three parts: a header mapper, a rows mapper and a
 * supplier of the empty DTO. buildDetails maps the headers, then the rows, then fills a fresh DTO
 * with count, headers and rows through its chained setters. The column-definition supplier is
 * asked twice per build, once for headers and once for rows, and both answers must list the same
 * columns in the same order so that each cell lines up with its header.
 */
package de.cybenix.semspect.server.core.mapping.cells;

import de.cybenix.semspect.server.core.mapping.DtoFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractDetailsDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierValues;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DetailsDtoBuilder<
        DOSSIERVALUES extends DossierValues,
        DETAILS_DTO extends AbstractDetailsDTO<HEADER, ROWS, DETAILS_DTO>,
        HEADER,
        ROWS>
    implements DtoFactory<DETAILS_DTO> {

  private final HeaderMapper<HEADER> headerMapper;
  private final RowsMapper<DOSSIERVALUES, ROWS> rowsMapper;
  private final Supplier<DETAILS_DTO> detailsSupplier;
  /**
   * Held as a stream, so buildDetails can run only once per instance, because a Java stream can be
   * consumed only once.
   */
  private final Stream<DOSSIERVALUES> dossierValues;
  private final long count;

  /**
   * Must return a new stream on each get, since it is called once for the headers and again for
   * the rows.
   */
  private final Supplier<Stream<DossierPropertyDescriptor>> headerDefinitions;

  public DetailsDtoBuilder(
      HeaderMapper<HEADER> headerMapper,
      RowsMapper<DOSSIERVALUES, ROWS> rowsMapper,
      Supplier<DETAILS_DTO> detailsSupplier,
      Stream<DOSSIERVALUES> dossierValues,
      long count,
      HeaderDefinitionSupplier headerDefinitions) {
    this.headerMapper = headerMapper;
    this.rowsMapper = rowsMapper;
    this.detailsSupplier = detailsSupplier;
    this.dossierValues = dossierValues;
    this.count = count;
    this.headerDefinitions = headerDefinitions;
  }

  public DETAILS_DTO buildDetails() {
    var headers = buildHeaders();
    var rows = buildRows();
    return detailsSupplier.get().setCount(count).setHeaders(headers).setRows(rows);
  }

  private HEADER buildHeaders() {
    return headerMapper.apply(headerDefinitions());
  }

  private ROWS buildRows() {
    // Rows mappers get the columns as a list because they walk them once per dossier value; for 3
    // values and 4 columns that makes 12 cells.
    return rowsMapper.apply(dossierValues, headerDefinitions().collect(Collectors.toList()));
  }

  private Stream<DossierPropertyDescriptor> headerDefinitions() {
    return headerDefinitions.get();
  }

  @Override
  public DETAILS_DTO toDto() {
    return buildDetails();
  }
}
