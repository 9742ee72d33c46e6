/*
 * A missing folder is reported as RESOURCE_GONE, status 410, not NOT_FOUND. The id goes into the
 * message and stays readable through getFolderId.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class FolderNotFoundException extends ResourceGoneException {
    private final String folderId;

    public FolderNotFoundException(String folderId) {
        super(ErrorCode.RESOURCE_GONE, String.format("Folder with id %s not found", folderId));
        this.folderId = folderId;
    }

    public String getFolderId() {
        return folderId;
    }
}
