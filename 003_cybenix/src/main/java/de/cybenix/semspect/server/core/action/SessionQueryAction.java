/*
 * Action type whose perform result is a SessionDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.SessionDTO;

public interface SessionQueryAction extends Action<SessionDTO> {
}
