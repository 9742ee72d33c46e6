/*
 * Creates loggers: a default logger backed by tinylog, or a file logger that is registered with
 * LogContext before it is returned.
 */
package de.cybenix.a.k.log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class LoggerFactory2 {
  
  private static final String LOG_PATTERN = "%d{yyyy-MM-dd HH:mm:ss.SSSZ} %p %c SemStore: %m%n";
  private static final String LOGGER_FILE_KEY = "LOGGER_FILE";
  private static final String ASYNC_FILE_KEY = "ASYNC_FILE";

  
  public static Logger2 createDefaultLogger() {
    return new TinylogLogger();
  }


  public static Logger2 createFileLogger(String appName, Path file, Priority level, LogSink consoleStream) {
    // The parent directories are created before the logger opens the file, and an IOException on
    // the way is rethrown unchecked with appName in its message.
    try {
      Path parent = file.getParent();
      // getParent is null for a bare file name, which then resolves against the working directory,
      // so there is nothing to create.
      if (parent != null) {
        Files.createDirectories(parent);
      }
      FileLogger logger = new FileLogger(file.toFile(), level, consoleStream );
      LogContext.push(logger);
      return logger;
    } catch (IOException e){
      throw new RuntimeException("Failed to create log file for " + appName, e);
    }
  }



  private static String sanitizeFileName(String input) {
    return input.replaceAll("[^A-Za-z0-9_.-]", "_");
  }
}
