/*
 * TimerTask that runs one MemoryWatchdog check per timer tick, on the timer's thread.
 */
package de.cybenix.memory;

import java.util.TimerTask;

class WatchdogTask extends TimerTask {

  final MemoryWatchdog watchdog;

  WatchdogTask(MemoryWatchdog watchdog) {
    this.watchdog = watchdog;
  }

  @Override
  public void run() {
    watchdog.check();
  }

}
