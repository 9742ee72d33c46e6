/*
 * Blocks an operation on a folder that still has content, using FOLDER_NOT_EMPTY, status 423. The
 * child folders and saved explorations are kept so a caller can list what is in the way.
 */
package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

import java.util.List;

@SuppressWarnings("unused")
public class FolderNotEmptyException extends FolderException {
    private final List<FolderDTO> folders;
    private final List<SavedExplorationDTO> explorations;

    /**
     * Both lists are stored as passed, not copied, so later edits to them show through the
     * getters.
     */
    public FolderNotEmptyException(List<FolderDTO> folders, List<SavedExplorationDTO> explorations) {
        super(ErrorCode.FOLDER_NOT_EMPTY, "Folder is not empty");
        this.folders = folders;
        this.explorations = explorations;
    }

    public List<FolderDTO> getFolders() {
        return folders;
    }

    public List<SavedExplorationDTO> getExplorations() {
        return explorations;
    }
}
