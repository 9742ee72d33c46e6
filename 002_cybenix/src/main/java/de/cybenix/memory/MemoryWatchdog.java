package de.cybenix.memory;

import de.cybenix.rdf.util.MemoryUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.tinylog.Logger;

/**
 * This watch dog should ensure that the application does not quickly die
 * silently due to low memory.
 * Thus, it will throw a {@link LowMemoryException} instead of an Out of memory error message in the
 * LOG.
 * If {@link LowMemoryAction#TERMINATE_APPLICATION} is selected, then
 * the application will be shutdown instead and the string provided in the constructor
 * will be printed in the log.
 *
 */
public class MemoryWatchdog
{
    /**
     * Set by start and null until then, which terminate tolerates.
     */
    private Timer timer;
    /**
     * Available memory in MB that needs to be undercut to trigger an action.
     */
    private final long threshold;
    private final LowMemoryAction action;
    private final String message;
    private final boolean runGc;
    private final Runnable callback;

    /**
     * The period between checks.
     */
    private final long period;

    public MemoryWatchdog(long threshold, LowMemoryAction action,
                          String message, boolean runGc, long periodMillis, Runnable callback)
    {
        this.threshold = threshold;
        this.action = action;
        this.message = message;
        this.runGc = runGc;
        this.period = periodMillis;
        this.callback = callback;
    }

    public void start()
    {
        timer = new Timer();
        TimerTask task = new WatchdogTask(this);

        // The first check runs one period after start, then every period.
        timer.schedule(task, period, period);
    }

    public void terminate()
    {
        if(timer != null)
            timer.cancel();
    }

    final void check()
    {
        // The collection runs before measuring so that reclaimable garbage does not count as used.
        // System.gc is only a request.
        if(runGc)
            System.gc();
        long available = MemoryUtils.getAvailableMemoryInMB();
        String status = "Remaining available memory: " + available + " MB";
        Logger.debug(status);
        // The check is inclusive: available memory equal to the threshold already triggers the
        // action.
        if (available <= threshold){
            Logger.warn(status);
            Logger.warn("Threshold for available memory: " + threshold + " MB");
            Logger.warn(message);
            switch (action){
                case THROW_EXCEPTION:
                    // This is thrown on the Timer thread, not in the caller of start. An uncaught
                    // exception ends that Timer, so no further checks run.
                    throw new LowMemoryException(available);
                case TERMINATE_APPLICATION:
                    Logger.debug("Terminating application since application is low on memory and provision"
                            + " was set to " + action);
                    // The callback is optional and runs before the JVM exits. A null callback is
                    // skipped.
                    if(callback != null)
                        callback.run();
                    System.exit(1);
                    break;
                case NONE: default:
            }
        }
    }
}
