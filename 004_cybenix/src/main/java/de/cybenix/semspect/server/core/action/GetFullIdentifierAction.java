/*
 * Action type parameterised with GetFullIdentifierDTO as its result.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.GetFullIdentifierDTO;

public interface GetFullIdentifierAction extends Action<GetFullIdentifierDTO> {
}
