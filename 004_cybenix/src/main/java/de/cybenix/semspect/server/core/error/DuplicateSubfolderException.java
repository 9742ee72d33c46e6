/*
 * Reports CONFLICT for subfolders whose labels already exist. The message shows the folder label
 * and the label list, e.g. [x, y].
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

import java.util.List;

public class DuplicateSubfolderException extends GenericCodedException {

    public DuplicateSubfolderException(List<String> labels, FolderDTO folder) {
        super(ErrorCode.CONFLICT, "Folder " + folder.getLabel() + " already contains folder(s) labeled " + labels);
    }
}
