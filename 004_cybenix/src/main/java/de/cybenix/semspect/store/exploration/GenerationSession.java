/*
 * Sets up logging for one generation run in a workspace. The constructor builds a file logger for
 * the workspace's generation log file, wraps it in a PrintStream and hands that stream to resultFn
 * to create the progress reporter, so the reporter's output goes through the logger. close must be
 * called to release both the logger and the reporter.
 */
package de.cybenix.semspect.store.exploration;

import de.cybenix.a.k.log.LogContext;
import de.cybenix.a.k.log.LogLevels;
import de.cybenix.a.k.log.LogPrintStream;
import de.cybenix.a.k.log.LogSupport;
import de.cybenix.a.k.log.Logger2;
import de.cybenix.a.k.log.LoggerFactory2;
import de.cybenix.a.k.log.LoggingPrintStream;
import de.cybenix.a.k.log.Priority;
import de.cybenix.semspect.store.persistence.StorePaths;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.function.Function;

public class GenerationSession implements AutoCloseable{

    private final LoadProgressReporter result;
    private final Logger2 logger;

    public GenerationSession(Path workspaceDirectory, Function<PrintStream, LoadProgressReporter> resultFn,
                             boolean writeToFile, boolean traceToConsole){
        LogPrintStream traceStream = new LogPrintStream(LogContext.current(), Priority.INFO);
        // The nanoTime suffix gives sessions created at different moments distinct logger names.
        String loggerName = "gen-" + System.nanoTime();

        // With writeToFile false the no-op sink is used, so nothing reaches the log file.
        this.logger = LoggerFactory2.createFileLogger(loggerName, StorePaths.generationLogFile(workspaceDirectory),
                                                      LogLevels.currentPriority(),
                                                      writeToFile ? LogSupport.tinylogSink : LogSupport.noOpSink);
        // Console echo only happens when writeToFile is false and traceToConsole is true; in every
        // other case the stream is null and output goes to the logger alone.
        LogPrintStream outputStream = writeToFile ? null : (traceToConsole ? traceStream : null);
        PrintStream loggingStream = new LoggingPrintStream(logger, outputStream, Priority.INFO);
        this.result = resultFn.apply(loggingStream);
    }

    public void reportError(Exception e){
        logger.logThrowable("An error occurred during generation.", e);
    }

    @Override
    public void close() {
        // The logger is closed before the reporter.
        logger.close();
        result.close();
    }

    public LoadProgressReporter getResult() {
        return result;
    }

    public Logger2 getLogger() {
        return logger;
    }
}
