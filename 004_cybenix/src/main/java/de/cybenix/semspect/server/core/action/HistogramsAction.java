package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.HistogramsDTO;

/**
 * @see HistogramsActionImpl
 */
public interface HistogramsAction extends Action<HistogramsDTO> {
}
