/*
 * Adapts an ExplorationApi3 to TreeApiDelegate; ExplorationApi3's default getDelegate builds a new
 * one around itself on each call.
 */
package de.cybenix.semspect.server.view.rest.api;

class ApiDelegateAdapter2 implements TreeApiDelegate {
    @SuppressWarnings("unused")
    final ExplorationApi3 api;

    ApiDelegateAdapter2(ExplorationApi3 api) {
        this.api = api;
    }
}
