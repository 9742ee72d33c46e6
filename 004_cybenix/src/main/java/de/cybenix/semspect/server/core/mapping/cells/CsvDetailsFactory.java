/*
 * Assembles a CSV export DTO for dossier results: a header row of plain label strings and rows of
 * string cells. The generic of method builds a DetailsDtoBuilder from a label mapper, a
 * RowStringifier and CSVDTO::new. forDossier and forColumns choose only the cell builder and the
 * source of column definitions, one for node rows and one for relation columns. toDto hands all
 * work to that builder, which keeps the values stream given at creation, so call toDto at most
 * once per factory.
 */
package de.cybenix.semspect.server.core.mapping.cells;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.mapping.DossierHeaderMapper;
import de.cybenix.semspect.server.core.mapping.DtoFactory;
import de.cybenix.semspect.server.core.cells.connection.DefinitionStreamSupplier;
import de.cybenix.semspect.server.core.cells.connection.RelationCellBuilder;
import de.cybenix.semspect.server.core.cells.node.NodeCellBuilder;
import de.cybenix.semspect.server.core.cells.node.NodeDefinitionsSupplier;
import de.cybenix.semspect.server.core.model.datatransferobject.CSVDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.AbstractCellWithHitDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierBuilder;
import de.cybenix.semspect.server.core.model.dossier.DossierColumn;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.DossierValues;
import de.cybenix.semspect.server.core.model.dossier.definition.ResourceDefinitionHolder;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.spec.SingleSpec;
import de.cybenix.semspect.server.core.messages.MessageLookup;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.support.category.CategoryIndex;

import java.util.List;
import java.util.stream.Stream;

public class CsvDetailsFactory<T extends DossierValues> implements DtoFactory<CSVDTO> {

  /**
   * Does all the building; its header type is the list of column labels and its rows are a lazy
   * stream of string lists.
   */
  private final DetailsDtoBuilder<T, CSVDTO, List<String>, Stream<List<String>>> detailsBuilder;

  public CsvDetailsFactory(
      DetailsDtoBuilder<T, CSVDTO, List<String>, Stream<List<String>>> detailsBuilder) {
    this.detailsBuilder = detailsBuilder;
  }

  @Override
  public CSVDTO toDto() {
    return detailsBuilder.buildDetails();
  }

  /**
   * Header labels come from HeaderLabelMapper wrapped around HeaderDtoMapper, so headerMapper
   * first turns each descriptor into a HeaderDTO and only its label is kept. The count is passed
   * through as given and is not checked against the number of elements in values.
   */
  public static <DOSSIERVALUES extends DossierValues, ROW extends AbstractCellWithHitDTO<?>>
      CsvDetailsFactory<DOSSIERVALUES> of(
          DossierHeaderMapper headerMapper,
          Stream<DOSSIERVALUES> values,
          long count,
          RowStringifier<DOSSIERVALUES, ROW> rowsMapper,
          HeaderDefinitionSupplier headerDefinitions) {
    return new CsvDetailsFactory<>(
        new DetailsDtoBuilder<>(
            new HeaderLabelMapper(new HeaderDtoMapper(headerMapper)),
            rowsMapper,
            CSVDTO::new,
            values,
            count,
            headerDefinitions));
  }

  /**
   * Builds node rows: each cell comes from a NodeCellBuilder over the spec and categories, and the
   * columns come from NodeDefinitionsSupplier over the same spec, filter and store. The spec goes
   * through orThrow with SingleSpec and ServerError::new here, when the factory is created, not
   * later when toDto runs.
   */
  public static CsvDetailsFactory<DossierBuilder> forDossier(
      DossierHeaderMapper headerMapper,
      Stream<DossierBuilder> values,
      long count,
      DossierSpec<?> spec,
      DossierFilter filter,
      DefinitionStore store,
      CategoryIndex categories) {
    return of(
        headerMapper,
        values,
        count,
        new RowStringifier(
            new NodeCellBuilder(spec.orThrow(SingleSpec.class, ServerError::new), categories)),
        new NodeDefinitionsSupplier(spec, filter, store));
  }

  /**
   * Builds relation-column rows: cells come from a RelationCellBuilder over the graph and
   * messages, and column definitions come from DefinitionStreamSupplier over holder, filter and
   * view.
   */
  public static CsvDetailsFactory<DossierColumn> forColumns(
      DossierHeaderMapper headerMapper,
      Stream<DossierColumn> values,
      long count,
      ResourceDefinitionHolder holder,
      DossierFilter filter,
      DossierViewService view,
      RelationGraph graph,
      MessageLookup messages) {
    return of(
        headerMapper,
        values,
        count,
        new RowStringifier(new RelationCellBuilder(graph, messages)),
        new DefinitionStreamSupplier(holder, filter, view));
  }
}
