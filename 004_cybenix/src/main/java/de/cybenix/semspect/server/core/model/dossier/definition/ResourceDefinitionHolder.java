/*
 * Narrows TypedDefinition to definitions that resolve to a TopConcept.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.TopConcept;

public interface ResourceDefinitionHolder
    extends TypedDefinition<TopConcept> {
}
