/*
 * Builds one HeaderDTO per dossier property descriptor. It picks a side for the left and right
 * connection properties, takes label and description from the DossierWriter, and copies id, image
 * URL, representation and value type from the descriptor. It then adds the core flag and origin
 * category ids from the originCategories map. apply lets it run as a StreamMapper over
 * descriptors.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.dossierbuilder.DossierWriter;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.HeaderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.HeaderSide;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

/** Mapper for {@link HeaderDTO}. */
public class DossierHeaderMapper implements StreamMapper {

	private final DossierWriter<?, ?> headerLabeler;
	/**
	 * Keyed by property. Properties missing from this map are treated as core and get no origin
	 * categories.
	 */
	private final Map<DossierProperty, DossierEntry> originCategories;

	DossierHeaderMapper(DossierWriter<?, ?> headerLabeler, Map<DossierProperty, DossierEntry> originCategories) {
		this.headerLabeler = headerLabeler;
		this.originCategories = originCategories;
	}

	/** Converter: Internal class to DTO. */
	public HeaderDTO buildHeader(DossierPropertyDescriptor descriptor) {
		DossierProperty property = descriptor.getProperty();
		HeaderDTO headerDTO;
		// The object and label-object variants of a side share that side. Every other property
		// leaves the side at whatever a fresh HeaderDTO holds.
		if (property == ConnectionDossierPropertyId.LEFT_OBJECT || property == ConnectionDossierPropertyId.LEFT_LABEL_OBJECT) {
			headerDTO = new HeaderDTO().setSide(HeaderSide.LEFT);
		} else {
			if (property == ConnectionDossierPropertyId.RIGHT_OBJECT || property == ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT) {
				headerDTO = new HeaderDTO().setSide(HeaderSide.RIGHT);
			} else {
				headerDTO = new HeaderDTO();
			}
		}
		headerDTO.setId(descriptor.getIdentifier().asString())
				.setLabel(headerLabeler.labelOf(descriptor))
				.setDescription(headerLabeler.descriptionOf(descriptor))
				.setImageUrl(descriptor.getImageUrl())
				.setRepresentation(descriptor.getRepresentation())
				.setType(descriptor.getValueDefinition().getValueType());
		// The lookup uses the descriptor's property, not its identifier, so descriptors that share
		// a property get the same core flag and origins.
		DossierEntry entry = this.originCategories.get(descriptor.getProperty());
		if (entry != null) {
			// Origin category identifiers are turned into strings in the order the entry returns
			// them.
			headerDTO.setCore(entry.isCore())
					.setOriginCategoryIds(entry.getOriginCategories().stream().map(ce -> ce.getIdentifier().asString()).collect(Collectors.toList()));
		} else {
			// Fallback for unmapped properties: core is true and the origin list is empty.
			headerDTO.setCore(true).setOriginCategoryIds(Collections.emptyList());
		}
		return headerDTO;
	}

	@Override
	public Object apply(Object o) {
		// Unchecked cast: the argument must be a DossierPropertyDescriptor.
		return buildHeader((DossierPropertyDescriptor) o);
	}
}
