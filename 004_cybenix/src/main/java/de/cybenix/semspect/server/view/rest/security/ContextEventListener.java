/*
 * Callback for route events, optionally tied to a database id. NO_OP is a shared instance that
 * ignores both kinds of event.
 */
package de.cybenix.semspect.server.view.rest.security;

import de.cybenix.semspect.server.core.context.RouteName;

public interface ContextEventListener {

    ContextEventListener NO_OP = new NoOpContextEventListener();

    void notifyEvent(RouteName routeName);
    void notifyEvent(RouteName routeName, String databaseId);
}
