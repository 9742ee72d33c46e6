/*
 * Builds a CONFLICT message from the folder's label and the clashing labels. For example, folder
 * Docs and [a, b] give "Folder Docs already contains element(s) labeled: [a, b]"; a null folder
 * throws NullPointerException.
 */
package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class ConflictingElementException extends ConflictException {
    public ConflictingElementException(FolderDTO folder, List<String> labels) {
        super(ErrorCode.CONFLICT, "Folder " + folder.getLabel() + " already contains element(s) labeled: " + labels);
    }
}
