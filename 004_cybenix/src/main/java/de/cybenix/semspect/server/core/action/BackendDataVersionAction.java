package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.BackendDataVersionDTO;

/**
 * An action whose result carries the backend data version string.
 */
public interface BackendDataVersionAction
        extends Action<BackendDataVersionDTO> {
}
