/*
 * Holds one typed definition per element in a private map and passes every column operation on to
 * three injected collaborators: the registry stores and resolves property descriptors by
 * identifier or by name, the labeler holds their labels, and the scoped constraint index holds the
 * values that serve as their descriptions. Subclasses in this package supply the concrete element
 * and definition types, and can use newCache for further maps of their own. The element map and
 * the collaborators are separate, so copyEntriesTo moves definitions between caches while
 * descriptors, labels and constraints stay where they were registered.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.error.MissingEdgeException;
import de.cybenix.semspect.server.core.error.ObjectLookupException;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyword;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.definition.TypedDefinition;
import de.cybenix.semspect.server.core.model.Element2;
import de.cybenix.semspect.server.core.registry.Labeler;
import de.cybenix.semspect.server.core.registry.Registry;
import de.cybenix.semspect.server.core.registry.ScopedConstraints;
import de.cybenix.utils.collect.CollectionUtils;

import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Abstract writer to local dossier definitions.
 */
public abstract class AbstractDefinitionCache<E extends Element2, T extends TypedDefinition<E>> implements DossierWriter<E, T> {
	/**
	 * Element-to-definition map behind entities, getDefinition and putDefinition. It is built by a
	 * factory given ObjectLookupException::new, so that factory decides what a lookup of an
	 * unknown element does.
	 */
	private final Map<E, T> entries = CollectionUtils.newThrowingMapEmpty(ObjectLookupException::new);

	/**
	 * The store of known dossier property descriptors.
	 */
	protected final Registry<DossierPropertyDescriptor> definitionStore;

	/**
	 * Labeler for assigning human-readable labels to dossier property descriptors.
	 */
	protected final Labeler<DossierPropertyDescriptor> definitionLabels;
	protected final ScopedConstraints<DossierPropertyDescriptor> definitionIndex;

	/**
	 * The constructor is package-private, so subclasses must be in this package. The three
	 * collaborators are stored by reference and may be shared with other holders.
	 */
	AbstractDefinitionCache(Registry<DossierPropertyDescriptor> definitionStore, Labeler<DossierPropertyDescriptor> definitionLabels, ScopedConstraints<DossierPropertyDescriptor> definitionIndex) {
		this.definitionStore = definitionStore;
		this.definitionLabels = definitionLabels;
		this.definitionIndex = definitionIndex;
	}

	@Override
	public Set<E> entities() {
		return entries.keySet();
	}
	@Override
	public T getDefinition(E element) {
		return entries.get(element);
	}
	@Override
	public void putDefinition(E element, T definition) {
		// A second put for the same element replaces the earlier definition.
		entries.put(element, definition);
	}


	@Override
	public DossierPropertyDescriptor getOrCreateColumn(Identifier factId) {
		return definitionStore.require(factId);
	}

	@Override
	public DossierPropertyDescriptor getColumn(String name) {
		return definitionStore.requireByName(name);
	}

	@Override
	public void registerColumn(DossierPropertyDescriptor fact) {
		definitionStore.register(fact);
	}

	@Override
	public void bindColumn(Identifier identifier, DossierPropertyDescriptor descriptor) {
		// Binds the descriptor to the given identifier in the registry, whereas registerColumn
		// passes the descriptor alone.
		definitionStore.put(identifier, descriptor);
	}

	@Override
	public Set<DossierPropertyDescriptor> columns() {
		return definitionStore.getAll();
	}

	protected static <K, V> Map<K, V> newCache() {
		// Maps for subclasses get a factory given MissingEdgeException::new, not the
		// ObjectLookupException used for entries.
		return CollectionUtils.newThrowingMapEmpty(MissingEdgeException::new);
	}

	@Override
	public Optional<String> findLabel(DossierPropertyDescriptor column) {
		// Because of Optional.of the result is never empty: either a label is returned, or a null
		// from describe raises NullPointerException.
		return Optional.of(definitionLabels.describe(column));
	}

	@Override
	public void add(DossierPropertyDescriptor column, de.cybenix.semspect.server.core.model.label.Element2 source, Keyword keyword, Set<String> value) {
		definitionLabels.add(column, source, keyword, value);
	}

	@Override
	public Optional<String> findDescription(DossierPropertyDescriptor column) {
		// Descriptions come from the constraint labels recorded through addValues. With several
		// labels, findAny may return any one of them; with none, the Optional is empty.
		return definitionIndex.constraintLabels(column).stream().findAny();
	}


	@Override
	public void addValues(DossierPropertyDescriptor column, de.cybenix.semspect.server.core.model.label.Element2 source, Keyword keyword, Set<String> value) {
		definitionIndex.addConstraint(column, source, keyword, value);
	}


	public void copyEntriesTo(AbstractDefinitionCache<E, T> to) {
		// Copies only this cache's element entries into the target and replaces target definitions
		// for the same elements. The definition objects are shared, not duplicated.
		to.entries.putAll(this.entries);
	}
}
