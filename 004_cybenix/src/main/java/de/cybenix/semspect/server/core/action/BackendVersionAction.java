/*
 * Declares an action whose execution yields a backend version transfer object.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.BackendVersionDTO;

public interface BackendVersionAction extends Action<BackendVersionDTO> {
}
