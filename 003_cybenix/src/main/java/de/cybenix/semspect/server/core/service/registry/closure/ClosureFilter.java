package de.cybenix.semspect.server.core.service.registry.closure;

/**
 * Steers a walk over a transitive closure: an excluded node is left out with everything below it;
 * a traversable node is not reported itself but its successors are walked.
 */
public interface ClosureFilter<T> {

    boolean isExcluded(T node);

    boolean isTraversable(T node);
}
