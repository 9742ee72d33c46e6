/*
 * Folder failure base whose subclasses choose the code, such as FOLDER_NOT_EMPTY or
 * NO_PATH_TO_ROOT_FOLDER.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class FolderException extends SemspectException {
    public FolderException(ErrorCode errorCode, String message) {
        super(errorCode, message);
    }
}
