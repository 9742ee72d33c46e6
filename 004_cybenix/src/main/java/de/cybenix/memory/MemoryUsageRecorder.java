/*
 * Appends rows of timestamp, current task name and used heap in megabytes to a CSV file, either on
 * a fixed-rate schedule run by a single-thread executor or on explicit calls. The constructor
 * opens the file and writes the header only for a new file. record is synchronized, so scheduled
 * and manual rows never interleave. terminate stops scheduling, shuts down the executor and closes
 * the printer.
 */
package de.cybenix.memory;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.joda.time.DateTime;

/**
 * A utility class to record memory usage in a CSV file. Recording can occur
 * periodically or manually.
 * 
 *
 */
public class MemoryUsageRecorder {

  private final Path file;

  private ScheduledExecutorService executor;

  private ScheduledFuture<?> scheduledTask = null;

  private Runtime runtime;

  private String currentTask;

  private CSVPrinter csvPrinter;

  /**
   * Opens the CSV file and, if a period is given, schedules periodic recording.
   * 
   * @param periodMillis recording period in milliseconds, or null for manual recording only
   */
  public MemoryUsageRecorder(@Nullable Long periodMillis, Path file, String startTaskName) {
    // The task name is set before open because a periodic schedule records its first row
    // immediately.
    this.currentTask = startTaskName;
    this.file = file;
    try {
      open(periodMillis);
    } catch (IOException e) {
      // An IO failure while opening the file is rethrown unchecked.
      throw new RuntimeException(e);
    }

  }
  
  public void setCurrentTaskAndRecord(final String taskName) {
    currentTask = taskName;
    try {
      // An IO failure during this manual record is swallowed; the new task name stays in effect.
      record();
    } catch (IOException e) {
    
    }
  }
  
  public void setCurrentTask(final String taskName) {
    currentTask = taskName;
  }

  private void open(@Nullable Long periodMillis) throws IOException {
    executor = Executors.newScheduledThreadPool(1);
    runtime = Runtime.getRuntime();
    // Existence is checked before opening, because CREATE would make the file exist and hide
    // whether a header is needed.
    boolean exists = Files.exists(file);
    BufferedWriter writer = Files.newBufferedWriter(file, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
    csvPrinter = new CSVPrinter(writer, CSVFormat.DEFAULT);
    if (!exists) {
      csvPrinter.printRecord("time", "currentTask", "usedMemoryInMB");
    }
    schedule(periodMillis);
  }

  private void schedule(@Nullable Long periodMillis) {
    if (periodMillis != null) {
      // An initial delay of 0 writes one row at once and then one every periodMillis. A null
      // period leaves manual recording only, and a period of zero or less makes
      // scheduleAtFixedRate throw.
      scheduledTask = executor.scheduleAtFixedRate(new RecordTask(this), 0, periodMillis, TimeUnit.MILLISECONDS);
    }
  }

  final synchronized void record() throws IOException {
    long currentMemory = runtime.totalMemory() - runtime.freeMemory();
    // The unsigned shift by 20 divides by 1,048,576 and rounds down to whole megabytes:
    // 157,286,400 bytes becomes 150.
    currentMemory >>>= 20;
    csvPrinter.printRecord(DateTime.now(), this.currentTask, currentMemory);
    // Each row is flushed so the file stays current while the program runs.
    csvPrinter.flush();
  }

  public void reschedule(@Nullable Long periodMillis) {
    // Cancelling first keeps at most one periodic task running; passing null just stops periodic
    // recording.
    cancelScheduled();
    schedule(periodMillis);
  }

  public void terminate() {
    cancelScheduled();
    // shutdownNow interrupts a row being written and discards any pending runs.
    executor.shutdownNow();
    try {
      csvPrinter.close();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  private void cancelScheduled() {
    if (scheduledTask != null && !scheduledTask.isCancelled()) {
      // false lets a recording in progress finish.
      scheduledTask.cancel(false);
    }
  }

}
