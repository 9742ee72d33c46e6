/*
 * Delegate built by NodeApi.getDelegate, adding no methods of its own.
 */
package de.cybenix.semspect.server.view.rest.api;

class NodeApiForwarder implements DefaultApi {

    final NodeApi api;

    NodeApiForwarder(NodeApi api) {
        this.api = api;
    }

}
