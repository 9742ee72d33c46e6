/*
 * Fallback delegate that InitController creates without a bean; init keeps the interface's 501
 * default.
 */
package de.cybenix.semspect.server.view.rest.api;

class InitControllerDefaultDelegate implements InitApiDelegate {

    final InitController controller;

    InitControllerDefaultDelegate(final InitController controller) {
        this.controller = controller;
    }
}
