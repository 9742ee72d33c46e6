package de.cybenix.semspect.server.view.rest.api;

/**
 * Default delegate used by {@link FrontendConfigApi} when no other delegate is supplied.
 */
class FrontendConfigApiFallback implements FrontendConfigApiDelegate {

    final FrontendConfigApi api;

    /**
     * Adds no operations, so every call gets the delegate default, 501 Not Implemented.
     */
    FrontendConfigApiFallback(FrontendConfigApi api) {
        this.api = api;
    }

}
