/*
 * Turns a dossier field definition into a header DTO. The definition's property id picks the
 * header's side, and the injected text provider supplies the label and description. The id,
 * representation and value type are copied from the definition. apply only delegates to toHeader,
 * so the class can serve wherever a Mapper is expected.
 */
package de.cybenix.semspect.server.core.mapper;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.HeaderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.Side;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierFieldDefinition;
import de.cybenix.semspect.server.core.service.label.dossier.DefinitionTextProvider;

/**
 * Maps {@link DossierFieldDefinition}s to {@link HeaderDTO}s.
 */
public class HeaderMapper implements Mapper<DossierFieldDefinition, HeaderDTO> {
	private final DefinitionTextProvider<?, ?> textProvider;

	HeaderMapper(final DefinitionTextProvider<?, ?> textProvider) {
		this.textProvider = textProvider;
	}

	/**
	 * Creates a new {@link HeaderDTO} for the given {@link DossierFieldDefinition}.
	 */
	public HeaderDTO toHeader(final DossierFieldDefinition definition) {
		// The property id decides the side: the two LEFT connection ids give Side.LEFT, the two
		// RIGHT ids give Side.RIGHT, and any other id leaves the side unset.
		DefinitionLevel level = definition.getPropertyId();

		HeaderDTO target;
		if (level == ConnectionDossierPropertyId.LEFT_NODE || level == ConnectionDossierPropertyId.LEFT_OBJECT) {
			target = new HeaderDTO().setSide(Side.LEFT);
		} else if (level == ConnectionDossierPropertyId.RIGHT_NODE || level == ConnectionDossierPropertyId.RIGHT_OBJECT) {
			target = new HeaderDTO().setSide(Side.RIGHT);
		} else {
			target = new HeaderDTO();
		}

		// The setters return the DTO itself, so the remaining fields are chained onto whichever
		// instance the branch above created.
		return target
			.setId(definition.getId().getDatabaseId())
			.setLabel(textProvider.getLabel(definition))
			.setDescription(textProvider.getDescription(definition))
			.setRepresentation(definition.getRepresentation())
			.setType(definition.getType().getDossierValueType());
	}

	@Override
	public HeaderDTO apply(final DossierFieldDefinition source) {
		return toHeader(source);
	}
}
