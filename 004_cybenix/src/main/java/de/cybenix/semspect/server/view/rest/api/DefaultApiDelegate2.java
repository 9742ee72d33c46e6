/*
 * Created anew by each default ExplorationApi2.getDelegate call; holds that API.
 */
package de.cybenix.semspect.server.view.rest.api;

class DefaultApiDelegate2 implements ExplorationApiDelegate {

    final ExplorationApi2 api;

    DefaultApiDelegate2(ExplorationApi2 api) {
        this.api = api;
    }
}
