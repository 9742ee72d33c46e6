/*
 * Maps column definitions to header DTOs one by one through a DossierHeaderMapper and keeps their
 * order. It is used on its own and as the first step of HeaderLabelMapper.
 */
package de.cybenix.semspect.server.core.mapping.cells;

import de.cybenix.semspect.server.core.mapping.DossierHeaderMapper;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.HeaderDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HeaderDtoMapper implements HeaderMapper<List<HeaderDTO>> {

  private final DossierHeaderMapper definitionToHeader;

  public HeaderDtoMapper(DossierHeaderMapper definitionToHeader) {
    this.definitionToHeader = definitionToHeader;
  }

  public List<HeaderDTO> mapHeaders(Stream<DossierPropertyDescriptor> descriptors) {
    // This consumes the given stream; an empty descriptor stream gives an empty list.
    return descriptors.map(definitionToHeader::buildHeader).collect(Collectors.toList());
  }

  @Override
  public List<HeaderDTO> apply(Stream<DossierPropertyDescriptor> descriptors) {
    return mapHeaders(descriptors);
  }
}
