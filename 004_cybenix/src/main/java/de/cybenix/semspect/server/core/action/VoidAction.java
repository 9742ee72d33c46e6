/*
 * Action type with an empty result, implemented by WorkspaceDeletionAction.
 */
package de.cybenix.semspect.server.core.action;

public interface VoidAction extends EmptyAction {
}
