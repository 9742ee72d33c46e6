/*
 * Runs a memory check on a java.util.Timer at a fixed period. When used memory is not above
 * MemoryUtils' recommended cache size and shouldCollect is false, it logs the label as a warning
 * and applies the MemoryAction: do nothing, run the callback and exit, or throw
 * LowMemoryException.
 */
package de.cybenix.memory;

import de.cybenix.util.MemoryUtils;
import de.cybenix.a.k.log.LogContext;

import java.util.Timer;

public class MemoryWatchdog {

  private Timer timer;

  private final MemoryAction provision;

  private final String label;

  private final long periodMillis;
  
  private final Runnable onTerminate;

  public MemoryWatchdog(MemoryAction provision, String label, long periodMillis, Runnable onTerminate) {
    this.provision = provision;
    this.label = label;
    this.periodMillis = periodMillis;
    this.onTerminate = onTerminate;
  }

  public void start() {
    timer = new Timer();
    WatchdogTask task = new WatchdogTask(this);
    // The first check runs after one full period and then once every period.
    timer.schedule(task, periodMillis, periodMillis);
  }

  public void terminate() {
    if (timer != null) {
      timer.cancel();
    }
  }

  final void check() {
    
    long mb = MemoryUtils.usedMemoryMb();
    // Usage above the recommended figure ends the check without any action.
    if(mb > MemoryUtils.recommendedCacheMb()) return;
    if (!MemoryUtils.shouldCollect()) {
      LogContext.current().warnObject(label);
      switch (provision) {
      case NONE:
        return;
      case TERMINATE_APPLICATION:
        LogContext.current().debugObject("Terminating application since application is low on memory and provision was set to " + this.provision);
        if(this.onTerminate != null) this.onTerminate.run();
        // Exit status 1 follows the callback; a null callback is skipped.
        System.exit(1);
        break;
      case THROW_EXCEPTION:
        // Thrown on the timer thread, where an uncaught exception ends that Timer, so no further
        // checks run.
        throw new LowMemoryException(mb);
      }
    }
  }

}
