/*
 * Declares the operations on a cache of folder records that arrange saved explorations into a
 * tree. Each folder keeps a parent id and a list of element ids, and callers create, rename, move,
 * delete and query folders and move elements between them. Folder storage and lookup come from the
 * extended Cache contract for FolderDTO values.
 */
package de.cybenix.semspect.server.core.folder;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.service.savedexploration.SavedExplorationCache;
import de.cybenix.semspect.server.core.service.transactioncache.Cache;

import java.util.List;

public interface ExplorationFolderApi
        extends Cache<FolderDTO> {

    FolderDTO createFolder(String label, Identifier parentId);

    void renameFolder(Identifier folderId, String label);

    void moveFolder(Identifier folderId, Identifier newParentId);

    void detachFolder(Identifier elementId);

    void addElementToFolder(Identifier elementId, Identifier targetFolderId);

    void deleteFolder(Identifier folderId);

    List<Identifier> findChildFolders(Identifier parentId);

    Identifier findContainingFolder(Identifier elementId);

    void addElement(Identifier folderId, Identifier elementId);

    boolean isRootFolder(FolderDTO dto);

    boolean isRootId(String id);

    FolderDTO sortedCopy(FolderDTO dto, SavedExplorationCache cache);

    void clearElements();

    void reset();
}
