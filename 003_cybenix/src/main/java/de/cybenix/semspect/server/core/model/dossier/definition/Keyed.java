/*
 * Something that pairs an identifier key with the identifiable entity it belongs to.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;

public interface Keyed<E extends Identifiable> {

    Identifier getKey();

    E getEntity();
}
