/*
 * Scheduled runnable that writes one memory record through CsvMemoryLogger on each run.
 */
package de.cybenix.memory;

import java.io.IOException;
import java.util.TimerTask;

class LoggerTask extends TimerTask
{
    final CsvMemoryLogger memoryLogger;

    LoggerTask(CsvMemoryLogger memoryLogger)
    {this.memoryLogger = memoryLogger;}

    @Override
    public void run()
    {
        try
        {
            // A write IOException is dropped so the scheduler keeps running later records.
            memoryLogger.logMemory();
        } catch(IOException ignored)
        {}
    }
}
