/*
 * Fallback TreeApiDelegate that ExplorationController3 builds around itself when Spring injects no
 * TreeApiDelegate bean.
 */
package de.cybenix.semspect.server.view.rest.api;

class DefaultApiDelegate3 implements TreeApiDelegate {
    @SuppressWarnings("unused")
    final ExplorationController3 controller;

    DefaultApiDelegate3(ExplorationController3 controller) {
        this.controller = controller;
    }
}
