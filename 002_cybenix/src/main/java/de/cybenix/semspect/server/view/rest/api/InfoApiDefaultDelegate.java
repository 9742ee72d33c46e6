/*
 * Delegate with no overrides, so getInfo falls back to the 501 default.
 */
package de.cybenix.semspect.server.view.rest.api;

class InfoApiDefaultDelegate implements InfoApiDelegate {

    final InfoApi api;

    InfoApiDefaultDelegate(final InfoApi api) {
        this.api = api;
    }
}
