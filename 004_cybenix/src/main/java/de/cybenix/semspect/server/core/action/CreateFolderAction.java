/*
 * Action type whose execute result is a FolderDTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

public interface CreateFolderAction extends Action<FolderDTO> {
}
