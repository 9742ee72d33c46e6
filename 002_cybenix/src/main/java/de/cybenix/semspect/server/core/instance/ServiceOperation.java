/*
 * Operation contract: readiness and open checks, context lookup, closing, and applying a
 * transaction along a route.
 */
package de.cybenix.semspect.server.core.instance;

import java.util.Optional;

public interface ServiceOperation {

    boolean isReady();

    Optional<ActionContext> findContext();

    boolean isOpen();

    void close();

    ServiceProvider apply(ServiceTransaction transaction, Route route);
}
