package de.cybenix.semspect.server.view.rest.api;

/**
 * Default delegate returned by an {@link InitApi} that does not provide its own.
 */
class InitApiDelegateAdapter implements InitApiDelegate {

    /**
     * Nothing is overridden, so calls get the InitApiDelegate defaults and a 501.
     */
    final InitApi api;

    InitApiDelegateAdapter(InitApi api) {
        this.api = api;
    }
}
