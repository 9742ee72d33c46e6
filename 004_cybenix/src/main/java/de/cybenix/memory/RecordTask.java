/*
 * TimerTask adapter that writes one recorder row per run. IO errors are dropped, so a failed write
 * does not stop later runs of the periodic schedule.
 */
package de.cybenix.memory;

import java.io.IOException;
import java.util.TimerTask;

class RecordTask extends TimerTask {

  final MemoryUsageRecorder recorder;

  RecordTask(MemoryUsageRecorder recorder) {
    this.recorder = recorder;
  }

  @Override
  public void run() {
    try {
      recorder.record();
    } catch (IOException e) {
    }
  }

}
