package de.cybenix.semspect.server.core.model.spec;

import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Spec given as one label property and one description property plus the definitions of the main
 * and the additional categories. Every collected entry must pass the dossier filter.
 */
public class SingleDossierSpec implements SingleSpec {
	private final Collection<ObjectDefinitionHolder> categoryDefinitions;
	private final Collection<ObjectDefinitionHolder> additionalDefinitions;
	private final DossierFilter dossier;
	private final DossierProperty labelProperty;
	private final DossierProperty descriptionProperty;
	private final boolean labelEnabled;
	private final boolean descriptionEnabled;
	private final DefinitionStore strategy;

	public SingleDossierSpec(Collection<ObjectDefinitionHolder> categoryDefinitions, Collection<ObjectDefinitionHolder> additionalDefinitions, DossierFilter dossier, DossierProperty labelProperty, DossierProperty descriptionProperty, boolean labelEnabled, boolean descriptionEnabled, DefinitionStore strategy) {
		this.categoryDefinitions = categoryDefinitions;
		this.additionalDefinitions = additionalDefinitions;
		this.dossier = dossier;
		this.labelProperty = labelProperty;
		this.descriptionProperty = descriptionProperty;
		this.labelEnabled = labelEnabled;
		this.descriptionEnabled = descriptionEnabled;
		this.strategy = strategy;
	}

	@Override
	public DossierProperty getLabels() {
		return labelProperty;
	}

	@Override
	public DossierProperty getDescriptions() {
		return descriptionProperty;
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
	 * Gathers the properties of the main categories (core entries), of the additional categories
	 * (not core), and the label and description properties first. Only then does it apply the
	 * filter, so even OBJECT_ID is dropped when the filter rejects it. Each category entry names
	 * the category it comes from.
	 */
	@Override
	public Set<DossierEntry> getAllEntries() {
		return Stream.concat(
						Stream.concat(
								categoryDefinitions.stream().flatMap(definition -> entriesOf(definition, true)),
								additionalDefinitions.stream().flatMap(definition -> entriesOf(definition, false))),
						Stream.of(
								labelProperty,
								descriptionProperty,
								labelEnabled ? DossierProperty.OBJECT_ID : null,
								descriptionEnabled ? DossierProperty.OBJECT_PREDECESSOR_COUNT : null
						).filter(Objects::nonNull)
								.map(property -> new DossierEntry(property, true, Set.of())))
				.filter(entry -> dossier.containsKey(entry.getProperty()))
				.collect(Collectors.toSet());
	}

	private Stream<DossierEntry> entriesOf(ObjectDefinitionHolder definition, boolean core) {
		final Set<Concept> origin = Set.of(definition.getVisitable());
		return strategy.streamDefinitions(definition)
				.map(DossierPropertyDescriptor::getProperty)
				.map(property -> new DossierEntry(property, core, origin));
	}

	@Override
	public String toString() {
		// Leaves out the flags and the filter.
		return new StringJoiner(", ", SingleDossierSpec.class.getSimpleName() + "[", "]")
				.add("categoryDossierDefinitions=" + categoryDefinitions)
				.add("additionalDefinitions=" + additionalDefinitions)
				.add("labelProperty=" + labelProperty)
				.add("descriptionProperty=" + descriptionProperty).toString();
	}
}
