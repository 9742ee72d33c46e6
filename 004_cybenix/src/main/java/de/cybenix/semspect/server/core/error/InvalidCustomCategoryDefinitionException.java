/*
 * Rejects a custom category whose definition equals another category, using
 * CUSTOM_CATEGORY_DEFINITION_EQUAL_TO_ANOTHER_CATEGORY (HTTP 409).
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.Concept;

public class InvalidCustomCategoryDefinitionException extends SemspectException {

	/**
	 * The rejected concept, returned unchanged by getDefinition.
	 */
	private final Concept definition;


	public InvalidCustomCategoryDefinitionException(Concept definition) {
		super(ErrorCode.CUSTOM_CATEGORY_DEFINITION_EQUAL_TO_ANOTHER_CATEGORY, "invalid definition");
		this.definition = definition;
	}

	public Concept getDefinition() {
		return definition;
	}
}
