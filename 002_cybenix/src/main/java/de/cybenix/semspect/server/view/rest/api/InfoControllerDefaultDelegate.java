/*
 * Fallback delegate that InfoController creates without a bean; getInfo keeps the 501 default.
 */
package de.cybenix.semspect.server.view.rest.api;

class InfoControllerDefaultDelegate implements InfoApiDelegate {

    final InfoController controller;

    InfoControllerDefaultDelegate(final InfoController controller) {
        this.controller = controller;
    }
}
