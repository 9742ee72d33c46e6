/*
 * Reduces column definitions to plain labels, for CSV headers, by first building full header DTOs
 * and then keeping only each label, in the same order.
 */
package de.cybenix.semspect.server.core.mapping.cells;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.HeaderDTO;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class HeaderLabelMapper implements HeaderMapper<List<String>> {

  private final HeaderDtoMapper dtoMapper;

  public HeaderLabelMapper(HeaderDtoMapper dtoMapper) {
    this.dtoMapper = dtoMapper;
  }

  public List<String> mapLabels(Stream<DossierPropertyDescriptor> descriptors) {
    // The label is read from the HeaderDTO rather than from the descriptor, so it is whatever
    // DossierHeaderMapper puts into the DTO.
    return dtoMapper.mapHeaders(descriptors).stream()
        .map(HeaderDTO::getLabel)
        .collect(Collectors.toList());
  }

  @Override
  public List<String> apply(Stream<DossierPropertyDescriptor> descriptors) {
    return mapLabels(descriptors);
  }
}
