package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.InfoDTO;

/**
 * @see InfoActionImpl
 */
public interface InfoAction extends Action<InfoDTO> {
}
