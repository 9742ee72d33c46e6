/*
 * Turns a collection of concepts into an ordered list of their object definitions.
 */
package de.cybenix.semspect.server.core.views;

import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinitionHolder;

import java.util.Collection;
import java.util.List;

public interface CategorySorter {

	List<ObjectDefinitionHolder> sort (Collection<Concept> conceptCollection);
	
}
