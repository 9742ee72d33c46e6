/*
 * Action type whose result is a session; SessionRefresh implements it.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.SessionDTO;

public interface SessionRefreshAction extends Action<SessionDTO>
{
}
