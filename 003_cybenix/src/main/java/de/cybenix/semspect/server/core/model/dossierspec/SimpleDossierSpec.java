/*
 * Dossier spec that keeps its included and excluded properties as lists and applies no filter when
 * listing properties. getProperties unions both lists with the properties of every category
 * definition as resolved by the Store. It also adds OBJECT_ID when the label is enabled and
 * OBJECT_PREDECESSOR_COUNT when the description is enabled. The getters return the very lists
 * passed to the constructor, so changes by their owner show through here.
 */
package de.cybenix.semspect.server.core.model.dossierspec;

import de.cybenix.semspect.server.core.model.dossier.definition.CategoryDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.dossier.cache.Store;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class SimpleDossierSpec implements DossierSpecBase {
	private final List<DossierProperty> includedProperties;
	private final List<DossierProperty> excludedProperties;
	private final Collection<CategoryDefinition> categoryDefinitions;
	private final boolean labelEnabled;
	private final boolean descriptionEnabled;
	private final Store strategy;

	public SimpleDossierSpec(Collection<CategoryDefinition> categoryDefinitions, List<DossierProperty> includedProperties, List<DossierProperty> excludedProperties, boolean labelEnabled, boolean descriptionEnabled, Store strategy) {
		this.includedProperties = includedProperties;
		this.excludedProperties = excludedProperties;
		this.categoryDefinitions = categoryDefinitions;
		this.labelEnabled = labelEnabled;
		this.descriptionEnabled = descriptionEnabled;
		this.strategy = strategy;
	}

	public List<DossierProperty> getIncludedList() {
		return this.includedProperties;
	}

	public List<DossierProperty> getExcludedList() {
		return this.excludedProperties;
	}

	@Override
	public Collection<CategoryDefinition> getCategoryDefinitions() {
		return categoryDefinitions;
	}

	@Override
	public <E> E accept(DossierSpecVisitor<E> visitor) {
		return visitor.visit(this);
	}

	@Override
	public Set<DossierProperty> getProperties() {
		// Excluded properties join the set as well. Example: included [A], excluded [B],
		// categories giving A and C, label enabled and description disabled yield {A, B, C,
		// OBJECT_ID}, with the duplicate A merged.
		Set<DossierProperty> set = CollectionUtils.copySet(this.includedProperties);
		set.addAll(this.excludedProperties);
		set.addAll(categoryDefinitions.stream()
				.flatMap(strategy::propertiesOf)
				.map(PropertyDefinition::getProperty)
				.collect(Collectors.toList()));
		if (hasLabel()) {
			set.add(DossierProperty.OBJECT_ID);
		}
		if (hasDescription()) {
			set.add(DossierProperty.OBJECT_PREDECESSOR_COUNT);
		}
		return set;
	}

	@Override
	public boolean hasLabel() {
		return this.labelEnabled;
	}

	@Override
	public boolean hasDescription() {
		return this.descriptionEnabled;
	}

	/**
	 * With T as a list, the interface getters return the same list objects held in the fields.
	 */
	@Override
	public List<DossierProperty> getExcludedProperties() {
		return getExcludedList();
	}

	@Override
	public List<DossierProperty> getIncludedProperties() {
		return getIncludedList();
	}
}
