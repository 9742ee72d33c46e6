/*
 * Turns a property definition into a header DTO carrying its identifier, store-provided name and
 * description, display representation and value type, and sets a left or right side only for the
 * four connection property IDs.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.dossier.cache.DefinitionStore;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.HeaderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.HeaderSide;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;

/**
 * Converter to transform instances of {@link PropertyDefinition} to dtos of type {@link HeaderDTO}.
 * <code>HeaderSide#LEFT</code> and <code>HeaderSide#RIGHT</code> currently have
 * hard coded meanings for {@link ConnectionDossierPropertyId}.
 */
public class HeaderDtoConverter implements DtoConverter {

  /**
   * Source of the label and description written into each header.
   */
  private final DefinitionStore<?, ?> store;

  HeaderDtoConverter(DefinitionStore<?, ?> store) {
    this.store = store;
  }

  /**
   * Identity checks pick the side: the two LEFT_ IDs give LEFT, the two RIGHT_ IDs give RIGHT, and
   * any other property leaves the side unset.
   */
  public HeaderDTO toHeader(PropertyDefinition property) {
    HeaderDTO header;
    DossierProperty id = property.getProperty();
    if ((id == ConnectionDossierPropertyId.LEFT_PRIMARY)
      || (id == ConnectionDossierPropertyId.LEFT_SECONDARY)) {
      header = new HeaderDTO().setSide(HeaderSide.LEFT);
    } else if ((id == ConnectionDossierPropertyId.RIGHT_PRIMARY)
      || (id == ConnectionDossierPropertyId.RIGHT_SECONDARY)) {
      header = new HeaderDTO().setSide(HeaderSide.RIGHT);
    } else {
      header = new HeaderDTO();
    }
    return header
        .setId(property.getIdentifier().asString())
        .setLabel(store.getDefinitionName(property))
        .setDescription(store.getDefinitionDescription(property))
        .setRepresentation(property.getDisplayRepresentation())
        .setType(property
        .getValueRepresentation()
        .getType());
  }

  @Override
  public Object apply(Object property) {
    return toHeader((PropertyDefinition) property);
  }
}
