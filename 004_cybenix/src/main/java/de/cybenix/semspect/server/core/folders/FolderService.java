/*
 * Folder tree for saved explorations on top of an entry store. Folders are added, renamed, moved
 * and deleted. Elements are placed in, moved between and removed from folders, and lookups find an
 * element's parent or a folder's child folders. sortElements returns an ordered copy, while
 * clearElements and clear empty the elements or the whole tree.
 */
package de.cybenix.semspect.server.core.folders;

import de.cybenix.semspect.server.core.cache.EntryStore;
import de.cybenix.semspect.server.core.explorations.SavedExplorationStore;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

import java.util.List;

public interface FolderService extends EntryStore<FolderDTO>
{
    FolderDTO addFolder(String label, Identifier parent);

    void renameFolder(Identifier folder, String newLabel);

    void moveFolder(Identifier folder, Identifier newPosition);

    void removeFromParent(Identifier id);

    void moveElement(Identifier element, Identifier targetFolder);

    void deleteFolder(Identifier folder);

    List<Identifier> findChildFolders(Identifier folder);

    Identifier findParentOf(Identifier id);

    void addElement(Identifier folder, Identifier id);

    boolean isRoot(FolderDTO folderDTO);

    boolean isRootId(String folder);

    FolderDTO sortElements(FolderDTO folderDTO, SavedExplorationStore savedExplorationStore);

    void clearElements();

    void clear();
}
