package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;

/**
 * Marks actions that return a list DTO of folder DTOs.
 */
public interface FolderListAction extends Action<ListDTO<FolderDTO>> {
}
