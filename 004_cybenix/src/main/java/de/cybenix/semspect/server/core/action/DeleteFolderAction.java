/*
 * Specialises EmptyAction, and is implemented by the folder-deleting action.
 */
package de.cybenix.semspect.server.core.action;

public interface DeleteFolderAction extends EmptyAction {
}
