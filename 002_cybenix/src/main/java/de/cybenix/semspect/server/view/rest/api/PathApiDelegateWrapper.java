/*
 * Per-call delegate from PathApi.getDelegate(); with no overrides, every operation answers 501.
 */
package de.cybenix.semspect.server.view.rest.api;

class PathApiDelegateWrapper implements PathApiDelegate {
    final PathApi api;

    PathApiDelegateWrapper(PathApi api) {
        this.api = api;
    }
}
