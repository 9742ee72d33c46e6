/*
 * Chooses at most one property definition from the candidates, and returns empty when none fits.
 */
package de.cybenix.semspect.server.core.util.resolver;

import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;

import java.util.Collection;
import java.util.Optional;

public interface Resolver {

    Optional<PropertyDefinition> resolve(Collection<PropertyDefinition> definitions);

}
