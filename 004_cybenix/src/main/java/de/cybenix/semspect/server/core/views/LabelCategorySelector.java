/*
 * Chooses the concept whose definition supplies the label properties of a view.
 */
package de.cybenix.semspect.server.core.views;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.Concept;

import java.util.Collection;

public interface LabelCategorySelector {

	/**
	 * Takes the least concept in natural order; an empty collection throws ServerError.
	 */
	public static final LabelCategorySelector FIRST = coll ->  coll.stream().sorted().findFirst().orElseThrow(ServerError::new);
	
	Concept selectLabelCategory (Collection<Concept> conceptCollection);
	
}
