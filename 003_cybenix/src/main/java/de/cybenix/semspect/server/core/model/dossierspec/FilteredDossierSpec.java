/*
 * Dossier spec whose included and excluded entries are single properties, namely the label and the
 * description property, and whose property set is narrowed by a DefinitionFilter. All state is
 * fixed in the constructor. getProperties merges the properties that the Store resolves for each
 * category definition with the label-related properties, then keeps only those the filter accepts.
 * accept hands this instance to the visitor's visit overload for this type.
 */
package de.cybenix.semspect.server.core.model.dossierspec;

import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.CategoryDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.dossier.cache.Store;

import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FilteredDossierSpec implements FilteredDossierSpecBase {
	private final Collection<CategoryDefinition> categoryDefinitions;
	/**
	 * Its acceptsProperty call decides which candidate properties survive in getProperties.
	 */
	private final DefinitionFilter dossier;
	private final DossierProperty labelProperty;
	private final DossierProperty descriptionProperty;
	private final boolean labelEnabled;
	private final boolean descriptionEnabled;
	/**
	 * Resolves the property definitions of each category definition for getProperties.
	 */
	private final Store strategy;

	public FilteredDossierSpec(Collection<CategoryDefinition> categoryDefinitions, DefinitionFilter dossier, DossierProperty labelProperty, DossierProperty descriptionProperty, boolean labelEnabled, boolean descriptionEnabled, Store strategy) {
		this.categoryDefinitions = categoryDefinitions;
		this.dossier = dossier;
		this.labelProperty = labelProperty;
		this.descriptionProperty = descriptionProperty;
		this.labelEnabled = labelEnabled;
		this.descriptionEnabled = descriptionEnabled;
		this.strategy = strategy;
	}


	public DossierProperty getLabelProperty() {
		return labelProperty;
	}

	public DossierProperty getDescriptionProperty() {
		return descriptionProperty;
	}

	@Override
	public Collection<CategoryDefinition> getCategoryDefinitions() {
		return categoryDefinitions;
	}


	@Override
	public Set<DossierProperty> getProperties() {
		// Example: categories resolving to A and B, labelProperty L, descriptionProperty null,
		// label enabled and description disabled give the candidates A, B, L and OBJECT_ID. The
		// null description and the null from the disabled flag are dropped by nonNull.
		// dossier.acceptsProperty then removes any it rejects, and the set merges duplicates such
		// as L also coming from a category.
		return Stream.concat(
						categoryDefinitions.stream()
								.flatMap(strategy::propertiesOf)
								.map(PropertyDefinition::getProperty),
						Stream.of(
								labelProperty,
								descriptionProperty,
								hasLabel() ? DossierProperty.OBJECT_ID : null,
								hasDescription() ? DossierProperty.OBJECT_PREDECESSOR_COUNT : null
						).filter(Objects::nonNull))
				.filter(dossier::acceptsProperty)
				.collect(Collectors.toSet());
	}

	@Override
	public boolean hasLabel() {
		return this.labelEnabled;
	}

	@Override
	public boolean hasDescription() {
		return this.descriptionEnabled;
	}


	@Override
	public <E> E accept(DossierSpecVisitor<E> visitor) {
		return visitor.visit(this);
	}


	@Override
	public String toString() {
		return new StringJoiner(", ", FilteredDossierSpec.class.getSimpleName() + "[", "]")
				.add("categoryDossierDefinitions=" + categoryDefinitions)
				.add("labelProperty=" + labelProperty)
				.add("descriptionProperty=" + descriptionProperty).toString();
	}

	/**
	 * With T as DossierProperty, the excluded slot is the description property itself.
	 */
	@Override
	public DossierProperty getExcludedProperties() {
		return getDescriptionProperty();
	}

	/**
	 * Likewise, the included slot is the label property.
	 */
	@Override
	public DossierProperty getIncludedProperties() {
		return getLabelProperty();
	}
}
