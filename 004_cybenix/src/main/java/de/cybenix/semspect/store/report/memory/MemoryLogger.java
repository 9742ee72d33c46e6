/*
 * Samples the JVM's used memory on a background timer, first immediately at construction and then
 * every period; stopAndSave cancels the timer and writes every sample, separated by semicolons, to
 * the output path.
 */
package de.cybenix.semspect.store.report.memory;

import de.cybenix.util.CsvFiles;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class MemoryLogger {

    public static final String NAME = "memorylogger";
    private final long periodMillis;
    private final String outputPath;

    private Timer timer;
    List<Long> samples;
    Runtime runtime;

    public MemoryLogger(long periodMillis, String outputPath) {
        this.periodMillis = periodMillis;
        this.outputPath = outputPath;
        init();
    }

    private void init() {
        timer = new Timer();
        samples = Collections.synchronizedList(new LinkedList<>());
        runtime = Runtime.getRuntime();

        MemorySampleTask memorySampleTask = new MemorySampleTask(this);
        timer.scheduleAtFixedRate(memorySampleTask, 0, periodMillis);
    }

    public void stopAndSave() {
        terminate();

        // A synchronized list must be locked by hand while iterated, and cancel does not wait for
        // a sample already running, so the write holds the list's lock.
        synchronized (samples) {
            CsvFiles.writeNumbers(outputPath, ";", samples);
        }
    }

    private void terminate() {
        timer.cancel();
        timer.purge();
    }
}
