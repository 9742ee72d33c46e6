/*
 * Builds a standalone definition whose selector is derived from one category, with the default
 * mode, an empty property filter, no links and the resolved flag set.
 */
package de.cybenix.semspect.server.core.model.node;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.term.ConceptSetFactory;
import de.cybenix.semspect.server.core.model.term.Selector;
import de.cybenix.semspect.server.core.model.mode.Mode;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;

import java.util.Collections;

public class DefinitionFactory {
	public static Definition define(Identifier id, Category2 category) {
		Selector selector = ConceptSetFactory.of(category);
		// Collections.emptySet() is immutable, so links must be replaced through setLinks before
		// addLink can be used on the result.
		return new DefinitionImpl(
				id,
				selector,
				Mode.DEFAULT,
				PropertyFilter.EMPTY,
				Collections.emptySet(),
				true
		);
	}
}
