/*
 * Listener whose two callbacks do nothing. It is package-private and is reached through
 * ContextEventListener.NO_OP.
 */
package de.cybenix.semspect.server.view.rest.security;

import de.cybenix.semspect.server.core.context.RouteName;

class NoOpContextEventListener implements ContextEventListener {

    NoOpContextEventListener() {}

    @Override
    public void notifyEvent(RouteName routeName) {}

    @Override
    public void notifyEvent(RouteName routeName, String databaseId) {}
}
