/*
 * NO_PATH_TO_ROOT_FOLDER, status 423, naming the folder id whose path to the root was not found.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class NoPathToRootFolderException extends FolderException {

    public NoPathToRootFolderException(String folderId) {
        super(ErrorCode.NO_PATH_TO_ROOT_FOLDER, "No path to root folder found for folder " + folderId);
    }
}
