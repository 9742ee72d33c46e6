/*
 * Lifecycle steps of one context: start, find its operation context, stop, shut down and execute a
 * request.
 */
package de.cybenix.semspect.server.core.context;

import java.util.Optional;

public interface ContextState {
    boolean start();

    Optional<OperationContext2> findContext();

    boolean stop();

    void shutdown();

    RequestContext execute(OperationContext newContext, RouteName route);
}
