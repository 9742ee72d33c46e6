/*
 * Action type with an empty result, implemented by the saved-exploration deletion action.
 */
package de.cybenix.semspect.server.core.action;

public interface CategoryDeletionAction
        extends EmptyAction {
}
