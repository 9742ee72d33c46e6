/*
 * Fallback delegate that CategoryController builds when no delegate bean exists; each category
 * call inherits the 501 default.
 */
package de.cybenix.semspect.server.view.rest.api;

class CategoryControllerDefaultDelegate implements CategoryApiDelegate {

    final CategoryController controller;

    CategoryControllerDefaultDelegate(final CategoryController controller) {
        this.controller = controller;
    }
}
