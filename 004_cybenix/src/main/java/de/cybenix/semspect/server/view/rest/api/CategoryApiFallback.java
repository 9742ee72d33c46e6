package de.cybenix.semspect.server.view.rest.api;

/**
 * Default delegate used by {@link CategoryApi} when no other delegate is supplied.
 */
class CategoryApiFallback implements CategoryApiDelegate {

    final CategoryApi api;

    /**
     * Adds no operations, so all five category endpoints answer 501 through it.
     */
    CategoryApiFallback(CategoryApi api) {
        this.api = api;
    }

}
