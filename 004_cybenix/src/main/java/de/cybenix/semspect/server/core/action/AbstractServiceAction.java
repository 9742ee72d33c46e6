/*
 * Holds the labeler, object limit and executor that service actions share, with helpers to test a
 * count against the limit and to run work on the executor. submitTask starts a task at once and
 * returns a Supplier that waits for its result only when it is called.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.component.label.Labeler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.function.Supplier;

/**
 * Abstract class for unifying common attributes and logic of Wrappers
 *
 */
public abstract class AbstractServiceAction {

    protected final Labeler labeler;
    protected final long maxObjects;
    protected final ExecutorService executor;

    protected AbstractServiceAction(Labeler labeler, long maxObjects, ExecutorService executor) {
        this.labeler = labeler;
        this.maxObjects = maxObjects;
        this.executor = executor;
    }

    protected long getMaxObjects() {
        return maxObjects;
    }

    /**
     * A count equal to maxObjects is still within it. With maxObjects 1000, a count of 1000
     * passes and 1001 does not.
     */
    protected boolean isWithinMaxObjects(final long count) {
        return !(count > maxObjects);
    }

    /**
     * The callable is submitted right away, so it runs alongside the caller. Calling get on the
     * returned Supplier blocks until the task is done, and interruption or a failure inside the
     * task is thrown there, wrapped in a RuntimeException. A failure while submitting, such as a
     * rejection by the executor, is wrapped and thrown immediately.
     */
    protected <T> Supplier<T> submitTask(Callable<T> callable) {
        try {
            Future<T> future = executor.submit(callable);

            return () -> {
                try {
                    return future.get();
                } catch (InterruptedException | ExecutionException e) {
                    throw new RuntimeException(e);
                }
            };
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
