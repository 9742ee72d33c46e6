/*
 * Assembles the details DTO for a list of nodes. create wires a DetailsDtoBuilder with a header
 * mapper, a row builder that fills each cell through NodeCellBuilder, the stream of row builders,
 * the total hit count and a NodeDefinitionsSupplier that orders and filters the columns. build and
 * toDto both return what that builder produces.
 */
package de.cybenix.semspect.server.core.cells.node;

import de.cybenix.semspect.server.core.mapping.cells.DetailsDtoBuilder;
import de.cybenix.semspect.server.core.mapping.cells.DetailsRowBuilder;
import de.cybenix.semspect.server.core.mapping.cells.HeaderDtoMapper;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.mapping.DossierHeaderMapper;
import de.cybenix.semspect.server.core.mapping.DtoFactory;
import de.cybenix.semspect.server.core.mapping.HitFilter;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.HeaderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.NodeDetailsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.NodeDetailsRowDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierBuilder;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.spec.SingleSpec;
import de.cybenix.semspect.server.core.support.category.CategoryIndex;

import java.util.List;
import java.util.stream.Stream;

public class NodeDetailsFactory implements DtoFactory {

  /**
   * The builder takes one DossierBuilder per input element and produces a NodeDetailsDTO made of a
   * header list and a row list.
   */
  private final DetailsDtoBuilder<DossierBuilder, NodeDetailsDTO, List<HeaderDTO>, List<NodeDetailsRowDTO>> details;

  public NodeDetailsFactory(DetailsDtoBuilder<DossierBuilder, NodeDetailsDTO, List<HeaderDTO>, List<NodeDetailsRowDTO>> details) {
    this.details = details;
  }

  public NodeDetailsDTO build() {
    // Delegates to the builder. The input is a Stream, which Java lets a caller traverse only
    // once.
    return details.buildDetails();
  }

  public static NodeDetailsFactory create(DossierHeaderMapper headerMapper,
                                   Stream<DossierBuilder> stream, long totalResults,
                                   DossierSpec<?> dossierSpec, HitFilter filter,
                                   DossierFilter dossierFilter, DefinitionStore definitionStore,
                                   CategoryIndex categoryIndex) {
    // The spec is narrowed to SingleSpec through orThrow with ServerError as the failure supplier.
    // This happens here in create, before any row is built. The full DossierSpec, not the narrowed
    // one, goes to the definitions supplier.
    var details = new DetailsDtoBuilder<>(new HeaderDtoMapper(headerMapper),
        new DetailsRowBuilder<>(filter,
            new NodeCellBuilder(dossierSpec.orThrow(SingleSpec.class, ServerError::new), categoryIndex),
            NodeDetailsRowDTO::new),
        NodeDetailsDTO::new,
        stream, totalResults,
        new NodeDefinitionsSupplier(dossierSpec, dossierFilter, definitionStore));
    // The factory keeps only the wired builder.
    return new NodeDetailsFactory(details);
  }

  @Override
  public DataTransferObject toDto() {
    // Satisfies DtoFactory by returning the same object build produces.
    return build();
  }
}
