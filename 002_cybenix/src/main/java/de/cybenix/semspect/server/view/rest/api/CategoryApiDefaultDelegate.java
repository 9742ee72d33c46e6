/*
 * Delegate with no overrides, so every category endpoint gets the interface's 501 default.
 */
package de.cybenix.semspect.server.view.rest.api;

class CategoryApiDefaultDelegate implements CategoryApiDelegate {

    final CategoryApi api;

    CategoryApiDefaultDelegate(final CategoryApi api) {
        this.api = api;
    }
}
