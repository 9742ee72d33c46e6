package de.cybenix.semspect.server.core.model.spec;

import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Spec given as explicit label and description property lists plus category definitions. The
 * definition store expands the categories into properties.
 */
public class ListDossierSpec implements ListSpec {
	private final List<DossierProperty> labelProperties;
	private final List<DossierProperty> descriptionProperties;
	private final Collection<ObjectDefinitionHolder> categoryDefinitions;
	private final boolean labelEnabled;
	private final boolean descriptionEnabled;
	private final DefinitionStore strategy;

	public ListDossierSpec(Collection<ObjectDefinitionHolder> categoryDefinitions, List<DossierProperty> labelProperties, List<DossierProperty> descriptionProperties, boolean labelEnabled, boolean descriptionEnabled, DefinitionStore strategy) {
		this.labelProperties = labelProperties;
		this.descriptionProperties = descriptionProperties;
		this.categoryDefinitions = categoryDefinitions;
		this.labelEnabled = labelEnabled;
		this.descriptionEnabled = descriptionEnabled;
		this.strategy = strategy;
	}

	/**
	 * Returns the list passed in, not a copy.
	 */
	@Override
	public Collection<DossierProperty> getLabels() {
		return this.labelProperties;
	}

	@Override
	public Collection<DossierProperty> getDescriptions() {
		return this.descriptionProperties;
	}

	@Override
	public Collection<ObjectDefinitionHolder> getDefinitions() {
		return categoryDefinitions;
	}

	@Override
	public boolean includesPredecessorCount() {
		return descriptionEnabled;
	}

	/**
	 * Every entry the spec refers to, all of them core: the label and description properties, the
	 * properties the store lists for each category (naming that category), the object id when
	 * labels are on and the predecessor count when descriptions are on. Entries that are equal
	 * collapse in the set.
	 */
	@Override
	public Set<DossierEntry> getAllEntries() {
		Set<DossierEntry> set = new HashSet<>();
		this.labelProperties.forEach(property -> set.add(new DossierEntry(property, true, Set.of())));
		this.descriptionProperties.forEach(property -> set.add(new DossierEntry(property, true, Set.of())));
		// Each category contributes the properties the store lists for it.
		set.addAll(categoryDefinitions.stream()
				.flatMap(definition -> {
					final Set<Concept> origin = Set.of(definition.getVisitable());
					return strategy.streamDefinitions(definition)
							.map(DossierPropertyDescriptor::getProperty)
							.map(property -> new DossierEntry(property, true, origin));
				})
				.collect(Collectors.toList()));
		// A label needs the object id. A description needs the predecessor count.
		if (labelEnabled) {
			set.add(new DossierEntry(DossierProperty.OBJECT_ID, true, Set.of()));
		}
		if (descriptionEnabled) {
			set.add(new DossierEntry(DossierProperty.OBJECT_PREDECESSOR_COUNT, true, Set.of()));
		}
		return set;
	}
}
