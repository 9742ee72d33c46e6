/*
 * Sorts concepts by their natural order and looks up each one's definition in the definition
 * store.
 */
package de.cybenix.semspect.server.core.views;

import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class DefaultCategorySorter implements CategorySorter {

	private final DefinitionStore definitionStore;
	
	DefaultCategorySorter (DefinitionStore m) {
		this.definitionStore = m;
	}
	
	@Override
	public List<ObjectDefinitionHolder> sort (Collection<Concept> conceptCollection) {
		// If A sorts before B, input {B, A} yields the definition of A, then that of B; duplicate
		// concepts yield duplicate entries.
		return conceptCollection.stream()
			.sorted()
			.map(definitionStore::getDefinition)
			.collect(Collectors.toList());
	}
	
}
