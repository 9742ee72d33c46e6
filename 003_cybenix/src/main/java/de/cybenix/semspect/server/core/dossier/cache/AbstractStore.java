/*
 * Keeps a per-node map of keyed entries for a DefinitionStore and routes property-definition work
 * to three collaborators. definitionStore holds definitions and looks them up by URL or name,
 * propertyStore gives and writes their names, and categoryStore gives and writes their
 * descriptions. Subclasses supply the three through the constructor and can fill another store's
 * entries through copyInto.
 */
package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.exception.ElementNotFoundException;
import de.cybenix.semspect.server.core.exception.NoSuchItemException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.ModelNode;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.model.dossier.definition.Keyed;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.label.Label2;
import de.cybenix.semspect.server.core.registry.LabelFormatter;
import de.cybenix.semspect.server.core.registry.ObjectRepository;
import de.cybenix.semspect.server.core.registry.ValueIndex;
import de.cybenix.utils.collections.CollectionUtils;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

public abstract class AbstractStore<E extends ModelNode, T extends Keyed<E>> implements DefinitionStore<E, T> {
	/**
	 * Private to this class; subclasses reach it only through getKeys, getValue, put and copyInto.
	 */
	private final Map<E, T> entries = CollectionUtils.throwingMap(ElementNotFoundException::new);
	protected final ObjectRepository<PropertyDefinition> definitionStore;
	protected final LabelFormatter<PropertyDefinition> propertyStore;
	protected final ValueIndex<PropertyDefinition> categoryStore;
	
	AbstractStore(ObjectRepository<PropertyDefinition> definitionStore, LabelFormatter<PropertyDefinition> propertyStore, ValueIndex<PropertyDefinition> categoryStore) {
		this.definitionStore = definitionStore;
		this.propertyStore = propertyStore;
		this.categoryStore = categoryStore;
	}

	@Override
	public Set<E> getKeys() {
		// Returns the map's live key view, so later put calls show up in a set already handed out.
		return entries.keySet();
	}
	
	@Override
	public T getValue(E key) {
		return entries.get(key);
	}
	
	@Override
	public void put(E key, T value) {
		entries.put(key, value);
	}
	
	@Override
	public PropertyDefinition getByUrl(Identifier url) {
		return definitionStore.get(url);
	}
	
	@Override
	public PropertyDefinition getByName(String name) {
		return definitionStore.getByName(name);
	}

	@Override
	public void removeDefinition(PropertyDefinition definition) {
		// Callers (ConnectionDossierColumns) register each new column here, so it is added.
		definitionStore.add(definition);
	}
	
	@Override
	public void setByUrl(Identifier url, PropertyDefinition definition) {
		definitionStore.put(url, definition);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<PropertyDefinition> getDefinitions() {
		return definitionStore.getAll();
	}
	
	protected static <K, V> Map<K, V> emptyMap() {
		return CollectionUtils.throwingMap(NoSuchItemException::new);
	}

	@Override
	public Optional<String> findDefinitionName(PropertyDefinition definition) {
		// Optional.of raises NullPointerException if describe returns null, so this never returns
		// an empty Optional.
		return Optional.of(propertyStore.describe(definition));
	}
	
	@Override
	public <DT> void writeDefinitionValue(PropertyDefinition definition, Label2<DT> label, Text scope, DT value) {
		propertyStore.saveWithScope(definition, label, scope, value);
	}
	
	@Override
	public Optional<String> findDefinitionDescription(PropertyDefinition definition) {
		// When categoryStore holds several labels for the definition, findAny may return any one
		// of them; with none, the result is empty.
		return categoryStore.labels(definition)
			.stream().findAny();
	}
	
	@Override
	public <DT> void writeDefinitionSlot(PropertyDefinition definition, Label2<DT> label, Text scope, DT value) {
		categoryStore.saveWithScope(definition, label, scope, value);
	}
	
	/**
	 * Copies this store's entries into other, replacing values for keys both share and keeping
	 * other's remaining keys; the value objects themselves are shared, not duplicated.
	 */
	public void copyInto(AbstractStore<E, T> other) {
		other.entries.putAll(this.entries);
	}
}
