/*
 * Created anew by each default PathApi.getDelegate call; holds that API.
 */
package de.cybenix.semspect.server.view.rest.api;

class PathApiDefaultDelegate implements PathsApiDelegate {

    final PathApi api;

    PathApiDefaultDelegate(PathApi api) {
        this.api = api;
    }
}
