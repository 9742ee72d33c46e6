package de.cybenix.semspect.server.view.rest.api;

/**
 * Default delegate used by {@link UserDataApi} when no other delegate is supplied.
 */
class UserDataApiFallback implements UserDataApiDelegate {

    final UserDataApi api;

    /**
     * Adds no operations, so each call falls through to the delegate default of 501.
     */
    UserDataApiFallback(UserDataApi api) {
        this.api = api;
    }

}
