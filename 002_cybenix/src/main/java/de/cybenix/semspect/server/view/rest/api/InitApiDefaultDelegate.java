/*
 * Delegate with no overrides, so init falls back to the 501 default.
 */
package de.cybenix.semspect.server.view.rest.api;

class InitApiDefaultDelegate implements InitApiDelegate {

    final InitApi api;

    InitApiDefaultDelegate(final InitApi api) {
        this.api = api;
    }
}
