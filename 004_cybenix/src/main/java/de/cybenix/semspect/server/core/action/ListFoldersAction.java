/*
 * Action type whose result is a ListDTO of FolderDTO entries.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.ListDTO;

public interface ListFoldersAction extends Action<ListDTO<FolderDTO>> {
}
