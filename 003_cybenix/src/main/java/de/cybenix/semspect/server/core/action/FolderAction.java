/*
 * Action contract whose result type is a folder DTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

public interface FolderAction extends Action<FolderDTO> {

}
