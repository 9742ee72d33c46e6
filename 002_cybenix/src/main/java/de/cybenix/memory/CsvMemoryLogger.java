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
 * This class runs a scheduler which
 * periodically logs the used memory [MB] at a current time instant
 * to a file with Comma Separated Values (CSV).
 *
 */
public class CsvMemoryLogger
{

    // the current task that the memory will be logged for
    private String currentTask;

    // target file for CSV logging
    private final Path logFile;

    /**
     * The scheduler has one thread, so periodic records never overlap. scheduledTask stays null
     * while periodic logging is disabled.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> scheduledTask = null;
    private Runtime runtime;
    private CSVPrinter csvPrinter;


    /**
     * Instantiates a new Used memory logger.
     * Schedules tasks based on the specified period.
     *
     * @param period   the period in milliseconds to log memory in, or null to disable periodic logging
     * @param outputFile the file to log the memory to
     * @param currentTask a label to describe the current task
     */
    public CsvMemoryLogger(@Nullable Long period, Path outputFile, String currentTask)
    {
        this.currentTask = currentTask;
        this.logFile = outputFile;

        try
        {
            initialize(period);
        } catch(IOException e)
        {
            // An IOException from opening the file is rethrown unchecked, so the constructor
            // declares no checked exception.
            throw new RuntimeException(e);
        }
    }

    /**
     * Switches the label and writes a record at once, so the switch shows in the log. A failed
     * write is ignored.
     */
    public void changeTask(String newTask){
        this.currentTask = newTask;
        try
        {
            logMemory();
        } catch(IOException ignored)
        {}
    }

    /**
     * Only changes the label. It first appears in the next record.
     */
    public void setCurrentTask(String newTask){
        this.currentTask = newTask;
    }

    private void initialize(@Nullable Long period) throws IOException {
        this.scheduler = Executors.newScheduledThreadPool(1);
        this.runtime = Runtime.getRuntime();
        // write header if needed
        boolean doesExist = Files.exists(logFile);
        // Existence is checked before opening because CREATE makes the file exist afterwards. The
        // header goes only into a new file, and APPEND keeps earlier records.
        final BufferedWriter bufferedWriter = Files.newBufferedWriter(logFile, StandardOpenOption.APPEND, StandardOpenOption.CREATE);
        this.csvPrinter = new CSVPrinter(bufferedWriter, CSVFormat.DEFAULT);
        if(!doesExist)
            csvPrinter.printRecord("time", "currentTask", "usedMemoryInMB");
        scheduleLogging(period);
    }

    private void scheduleLogging(@Nullable Long period) {
        if (period != null)
        {
            // An initial delay of 0 writes the first record immediately.
            this.scheduledTask = scheduler.scheduleAtFixedRate(new LoggerTask(this),
                    0L,
                    period,
                    TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Synchronized because the scheduler thread and changeTask both write through the one printer.
     */
    final synchronized void logMemory() throws IOException
    {
        long usedMemory = runtime.totalMemory() - runtime.freeMemory();
        // The shift by 20 turns bytes into MB and drops the fraction. For example, 3,145,728 bytes
        // gives 3.
        csvPrinter.printRecord(DateTime.now(), currentTask, usedMemory >>> 20);
        // Flushing after each record keeps the file current if the process ends abruptly.
        csvPrinter.flush();
    }

    /**
     * Cancels and re-schedules memory logging at a new period.
     *
     * @param period the period in milliseconds or null to disable periodic logging
     */
    public void reschedule(@Nullable Long period)
    {
        // cancel(false) lets a record that is being written finish.
        cancelScheduledLogging();
        scheduleLogging(period);
    }

    /**
     * Terminates scheduled memory logging permanently. The logger cannot be used after calling this method.
     */
    public void terminate()
    {
        cancelScheduledLogging();
        scheduler.shutdownNow();
        try
        {
            // Closing the printer also closes the underlying file writer.
            csvPrinter.close();
        } catch(IOException e)
        {
            throw new RuntimeException(e);
        }
    }

    private void cancelScheduledLogging() {
        if (scheduledTask != null && !scheduledTask.isCancelled())
            scheduledTask.cancel(false);
    }




}
