/*
 * Reports CONFLICT when a folder already holds elements with the given labels. The message embeds
 * the folder label and the list's string form, e.g. [a, b].
 */
package de.cybenix.semspect.server.core.error;

import de.cybenix.semspect.server.core.model.datatransferobject.FolderDTO;

import java.util.List;

public class DuplicateFolderElementException extends GenericCodedException {

    public DuplicateFolderElementException(FolderDTO folderDTO, List<String> labels) {
        super(ErrorCode.CONFLICT, "Folder " + folderDTO.getLabel() + " already contains element(s) labeled: " + labels);
    }
}
