/*
 * Assembles the details DTO for a list of connections. create wires a DetailsDtoBuilder with a
 * header mapper, a row builder that fills each cell through ConnectionCellBuilder, the column
 * stream, the total hit count and a DefinitionStreamSupplier that decides which columns appear and
 * in what order. build and toDto then both ask that builder for the finished ConnectionDetailsDTO.
 */
package de.cybenix.semspect.server.core.cells.connection;

import de.cybenix.semspect.server.core.mapping.cells.DetailsDtoBuilder;
import de.cybenix.semspect.server.core.mapping.cells.DetailsRowBuilder;
import de.cybenix.semspect.server.core.mapping.cells.HeaderDtoMapper;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.mapping.DossierHeaderMapper;
import de.cybenix.semspect.server.core.mapping.DtoFactory;
import de.cybenix.semspect.server.core.mapping.HitFilter;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionDetailsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionDetailsRowDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.HeaderDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierColumn;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.ResourceDefinitionHolder;
import de.cybenix.semspect.server.core.relationgraph.RelationGraph;

import java.util.List;
import java.util.stream.Stream;

public class ConnectionDetailsFactory implements DtoFactory {

  /**
   * The builder takes one DossierColumn per input element and produces a ConnectionDetailsDTO made
   * of a header list and a row list.
   */
  private final DetailsDtoBuilder<DossierColumn, ConnectionDetailsDTO, List<HeaderDTO>, List<ConnectionDetailsRowDTO>> details;

  public ConnectionDetailsFactory(DetailsDtoBuilder<DossierColumn, ConnectionDetailsDTO, List<HeaderDTO>, List<ConnectionDetailsRowDTO>> details) {
    this.details = details;
  }

  public ConnectionDetailsDTO build() {
    // Every call delegates to the builder. The columns handed to create are a Stream, which Java
    // lets a caller traverse only once.
    return details.buildDetails();
  }

  @Override
  public DataTransferObject toDto() {
    // Satisfies DtoFactory by returning the same object build produces.
    return build();
  }

  public static ConnectionDetailsFactory create(DossierHeaderMapper headerMapper, Stream<DossierColumn> columns,
                                                long totalResults, HitFilter filter, ResourceDefinitionHolder resourceDefinitionHolder,
                                                DossierFilter dossierFilter, DossierViewService dossierViewService,
                                                RelationGraph relationGraph) {
    // The header mapper is wrapped for DTO output. The row builder gets the hit filter, a cell
    // builder backed by the relation graph and the row DTO constructor. ConnectionDetailsDTO::new
    // creates the result, and the holder, filter and view service together decide the column
    // definitions.
    var details = new DetailsDtoBuilder<>(new HeaderDtoMapper(headerMapper),
        new DetailsRowBuilder<>(filter,
            new ConnectionCellBuilder(relationGraph),
            ConnectionDetailsRowDTO::new),
        ConnectionDetailsDTO::new,
        columns, totalResults,
        new DefinitionStreamSupplier(resourceDefinitionHolder,
            dossierFilter, dossierViewService));
    // The factory keeps only the wired builder, so none of the create arguments is held apart from
    // it.
    return new ConnectionDetailsFactory(details);
  }
}
