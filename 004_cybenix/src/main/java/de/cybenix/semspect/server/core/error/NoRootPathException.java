/*
 * Folder error with the NO_PATH_TO_ROOT_FOLDER code. The message names the folder whose root path
 * was not found.
 */
package de.cybenix.semspect.server.core.error;

public class NoRootPathException extends FolderException {

	public NoRootPathException(String folder) {
		super(ErrorCode.NO_PATH_TO_ROOT_FOLDER,
				"No path to root folder found for folder " + folder);
	}
}
