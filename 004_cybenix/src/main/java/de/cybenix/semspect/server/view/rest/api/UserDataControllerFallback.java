package de.cybenix.semspect.server.view.rest.api;

/**
 * Default delegate used by {@link UserDataController} when no delegate bean is available.
 */
class UserDataControllerFallback implements UserDataApiDelegate {

    final UserDataController controller;

    /**
     * Adds no operations, so every request it receives gets the delegate default of 501.
     */
    UserDataControllerFallback(UserDataController controller) {
        this.controller = controller;
    }

}
