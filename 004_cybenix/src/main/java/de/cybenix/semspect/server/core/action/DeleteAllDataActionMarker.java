/*
 * Action type with an empty result, implemented by DeleteAllUserDataAction.
 */
package de.cybenix.semspect.server.core.action;

public interface DeleteAllDataActionMarker
        extends EmptyAction {
}
