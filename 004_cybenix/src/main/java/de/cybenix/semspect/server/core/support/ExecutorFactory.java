package de.cybenix.semspect.server.core.support;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutorService;

/**
 * Creates the executor that runs the actions' sub-tasks (expansion options, histograms, counts). A task runs on the
 * thread that submits it: the request's transaction (the graph's transaction in the plug-in) is bound to that thread.
 */
public final class ExecutorFactory {

    private ExecutorFactory() {}

    public static ExecutorService newExecutor() {
        return MoreExecutors.newDirectExecutorService();
    }
}
