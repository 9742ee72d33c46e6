package de.cybenix.semspect.server.core.support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates the executors that run the server's background tasks (for example counts with a
 * timeout). Their threads are daemons, so an executor left open does not keep the JVM alive.
 */
public final class ExecutorFactory {

    private ExecutorFactory() {}

    public static ExecutorService newExecutor() {
        final AtomicInteger counter = new AtomicInteger();
        final ThreadFactory threads = runnable -> {
            Thread thread = new Thread(runnable, "context-worker-" + counter.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        return Executors.newCachedThreadPool(threads);
    }
}
