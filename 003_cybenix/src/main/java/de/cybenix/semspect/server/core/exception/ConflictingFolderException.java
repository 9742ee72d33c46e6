/*
 * Subfolder counterpart of the element conflict. Its arguments come labels first, and its message
 * has no colon before the list; folder must be non-null because its label is read.
 */
package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

import java.util.List;

@SuppressWarnings("unused")
public class ConflictingFolderException extends ConflictException {

    public ConflictingFolderException(List<String> labels, FolderDTO folder) {
        super(ErrorCode.CONFLICT, "Folder " + folder.getLabel() + " already contains folder(s) labeled " + labels);
    }
}
