/*
 * Raised with FOLDER_NOT_EMPTY when a folder still holds content. It stores the subfolder list and
 * the saved exploration list as passed, without copying. The getters hand back those same list
 * references.
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.SavedExplorationDTO;

import java.util.List;

public class FolderNotEmptyException extends FolderException {

    private final List<FolderDTO> folders;
    private final List<SavedExplorationDTO> elements;

    public FolderNotEmptyException(List<FolderDTO> folders, List<SavedExplorationDTO> elements) {
        super(ErrorCode.FOLDER_NOT_EMPTY, "Folder is not empty");
        this.folders = folders;
        this.elements = elements;
    }

    public List<FolderDTO> getFolders() {
        return folders;
    }

    public List<SavedExplorationDTO> getElements() {
        return elements;
    }
}
