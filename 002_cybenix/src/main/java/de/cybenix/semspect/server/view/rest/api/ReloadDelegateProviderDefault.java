/*
 * Holds a UserDataApi and overrides nothing, so its reload answers with the 501 default.
 */
package de.cybenix.semspect.server.view.rest.api;

class ReloadDelegateProviderDefault implements ReloadApiDelegate2{

    final UserDataApi provider;

    ReloadDelegateProviderDefault(final UserDataApi provider) {
        this.provider = provider;
    }
}
