/*
 * Contract for a dossier spec: included and excluded properties typed by T, the category
 * definitions, the combined set of properties to load, flags for label and description, and a
 * visitor hook so callers can handle each spec kind separately.
 */
package de.cybenix.semspect.server.core.model.dossierspec;

import de.cybenix.semspect.server.core.model.dossier.definition.CategoryDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.utils.cast.Castable;

import java.util.Collection;
import java.util.Set;

public interface DossierSpec<T> extends Castable {

	T getIncludedProperties();

	T getExcludedProperties();

	Collection<CategoryDefinition> getCategoryDefinitions();


	<E> E accept(DossierSpecVisitor<E> visitor);

	Set<DossierProperty> getProperties();

	boolean hasLabel();

	boolean hasDescription();
}
