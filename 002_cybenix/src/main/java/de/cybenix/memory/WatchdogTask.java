/*
 * Timer task that forwards each firing to MemoryWatchdog.check, scheduled by MemoryWatchdog.start.
 */
package de.cybenix.memory;

import java.util.TimerTask;

class WatchdogTask extends TimerTask
{
    final MemoryWatchdog watchdog;

    WatchdogTask(MemoryWatchdog watchdog)
    {this.watchdog = watchdog;}

    @Override
    public void run()
    {
        watchdog.check();
    }
}
