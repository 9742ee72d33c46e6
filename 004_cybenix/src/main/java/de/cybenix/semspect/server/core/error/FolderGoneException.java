/*
 * Marks a missing folder as RESOURCE_GONE. The id is kept for getId and also formatted into the
 * message.
 */
package de.cybenix.semspect.server.core.error;

public class FolderGoneException extends GoneBaseException {

    private final String folderId;

    public FolderGoneException(String folderId) {
        super(ErrorCode.RESOURCE_GONE, String.format("Folder with id %s not found", folderId));
        this.folderId = folderId;
    }

    public String getId(){
        return this.folderId;
    }
}
