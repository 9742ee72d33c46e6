package de.cybenix.semspect.server.view.rest.api;

/**
 * Default delegate returned by an {@link InfoApi} that does not provide its own.
 */
class InfoApiDelegateAdapter implements InfoApiDelegate {

    /**
     * Nothing is overridden, so calls get the InfoApiDelegate defaults and a 501.
     */
    final InfoApi api;

    InfoApiDelegateAdapter(InfoApi api) {
        this.api = api;
    }
}
