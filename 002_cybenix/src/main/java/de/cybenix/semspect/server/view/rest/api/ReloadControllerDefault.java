/*
 * Fallback delegate for ReloadController; reload is not overridden, so it returns the 501 default.
 */
package de.cybenix.semspect.server.view.rest.api;

class ReloadControllerDefault implements ReloadApiDelegate2 {

    final ReloadController controller;

    ReloadControllerDefault(final ReloadController controller) {
        this.controller = controller;
    }

}
