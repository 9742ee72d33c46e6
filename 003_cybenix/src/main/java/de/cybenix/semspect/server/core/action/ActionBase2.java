/*
 * Holds an object identifier, a concept query and a message source for subclasses, which read them
 * through protected final fields set once by the package-private constructor.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.messages.MessageSource;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.service.registry.query.ConceptQuery;

public class ActionBase2 {
	protected final Identifier objectId;
	protected final ConceptQuery configProvider;
	protected final MessageSource context;

	ActionBase2(Identifier objectId, ConceptQuery configProvider,
			MessageSource context) {
		this.objectId = objectId;
		this.configProvider = configProvider;
		this.context = context;
	}
}
