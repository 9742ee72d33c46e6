/*
 * Action type with a FolderDTO result, implemented by UpdateFolderActionImpl.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

public interface UpdateFolderAction extends Action<FolderDTO> {
}
