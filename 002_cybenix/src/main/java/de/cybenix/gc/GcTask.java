/*
 * Timer task that asks the JVM for a garbage collection, logging at debug level before and after.
 */
package de.cybenix.gc;

import java.util.TimerTask;

import org.tinylog.Logger;

class GcTask extends TimerTask
{
  final GcScheduler scheduler;
  
  GcTask(GcScheduler scheduler)
  {
    this.scheduler = scheduler;
  }
  
  @Override
  public void run()
  {
    Logger.debug("Running garbage collection...");
    System.gc();
    Logger.debug("Garbage collection finished.");
    
  }
}
