/*
 * Narrows TypedDefinition to definitions that resolve to a Concept.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Concept;

public interface ObjectDefinitionHolder
    extends TypedDefinition<Concept> {
}
