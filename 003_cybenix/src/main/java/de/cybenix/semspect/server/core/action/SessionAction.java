package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.SessionDTO;

/**
 * Static description of action which returns a new dossier session
 */
public interface SessionAction extends Action<SessionDTO>{
}
