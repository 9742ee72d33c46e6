/*
 * Action type whose result is a session; the open action implements it.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.SessionDTO;

public interface SessionAction extends Action<SessionDTO>
{
}
