/*
 * Requests JVM garbage collections from a background Timer thread, first after one interval and
 * then repeatedly, until stop cancels the timer.
 */
package de.cybenix.gc;

import java.util.Timer;
import java.util.TimerTask;

public class GcScheduler
{
  private final Timer          timer;
  private final TimerTask      task = new GcTask(this);
  private final long           intervalMillis;
  
  public GcScheduler(long intervalMillis)
  {
    this.intervalMillis = intervalMillis;
    this.timer = new Timer();
  }
  
  public void start()
  {
    // A task can be scheduled only once, so calling start twice, or after stop, throws
    // IllegalStateException.
    this.timer.schedule(task, intervalMillis, intervalMillis);
  }
  
  public void stop()
  {
    timer.cancel();
  }
  
}
