/*
 * Logger2 that forwards formatted messages to the shared tinylog sink from LogSupport, asking
 * tinylog's static Logger first whether the level is enabled. Once closed it ignores every call
 * and reports every level as disabled.
 */
package de.cybenix.a.k.log;

final class TinylogLogger implements Logger2 {

  private final LogSink sink;

  /**
   * volatile so that a close on one thread is seen by logging calls on other threads.
   */
  private volatile boolean closed = false;

  TinylogLogger() {
    sink = LogSupport.tinylogSink;
  }


  @Override
  public void log(Priority logLevel, String messageFormat, Object... args) {
    if (closed) {
      // Ignore logging calls after closing
      return;
    }

    // Checking first avoids building the message string for a level that would be dropped anyway.
    if (!isEnabled(logLevel)) {
      // Only format message if it is going to be logged eventually
      return;
    }

    sink.log(logLevel, LogSupport.format(messageFormat, args));
  }

  @Override
  public void logThrowable(String message, Throwable t) {
    if (closed) {
      // Ignore logging calls after closing
      return;
    }
    if (this.sink!=null)
      this.sink.logThrowable(message,t);
  }




  @Override
  public boolean isEnabled(Priority logLevel) {
    if (closed) {
      // Ignore logging calls after closing
      return false;
    } else {
      // The Priority is mapped to a tinylog Level. OFF never logs, and a level outside the listed
      // cases throws IllegalArgumentException.
      final org.tinylog.Level level = LogLevels.toLevel(logLevel);
      switch (level) {
        case OFF:
          return false;
        case INFO:
          return org.tinylog.Logger.isInfoEnabled();
        case WARN:
          return org.tinylog.Logger.isWarnEnabled();
        case DEBUG:
          return org.tinylog.Logger.isDebugEnabled();
        case ERROR:
          return org.tinylog.Logger.isErrorEnabled();
        case TRACE:
          return org.tinylog.Logger.isTraceEnabled();
        default:
          throw new IllegalArgumentException("Unknown level: " + level);
      }
    }
  }




  @Override
  public void flush() {
    // Do nothing
  }

  @Override
  public void close() {
    // The guard makes close idempotent, so LogContext is popped at most once however often close
    // is called.
    if (closed) {
      return;
    }

    closed = true;
    LogContext.pop();
  }

}
