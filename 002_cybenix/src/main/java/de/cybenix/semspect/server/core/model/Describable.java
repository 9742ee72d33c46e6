/*
 * Element with an id, a priority, an optional label and description, and its categories, plus
 * defaults for text output.
 */
package de.cybenix.semspect.server.core.model;

import de.cybenix.semspect.server.core.text.mapping.StringMapper;
import de.cybenix.semspect.server.core.text.mapping.SynonymFormatter;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

public interface Describable extends Identifiable, Prioritized {

	default String toText( StringMapper synonymMapper) {
		// The label becomes a set of zero or one entries, which is formatted together with this
		// element.
		return SynonymFormatter.format( this, getLabel().stream().collect( Collectors.toSet()), synonymMapper);
	}

	Optional<String> getLabel();

	/**
	 * Gives an empty string when no description is present.
	 */
	default String getDescriptionOrEmpty() {
		return getDescription().orElse( "");
	}
	Optional<String> getDescription();

	Collection<Category> getCategories();
}
