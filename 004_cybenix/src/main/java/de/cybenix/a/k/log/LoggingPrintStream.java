/*
 * A PrintStream whose println(String) sends each message to an optional file logger at a fixed
 * priority and to an optional console stream. Only that method is redirected; anything else
 * written reaches a stream that drops it.
 */
package de.cybenix.a.k.log;

import java.io.PrintStream;

import javax.annotation.Nullable;

public final class LoggingPrintStream extends PrintStream {

  private final Logger2 fileLogger;
  private final PrintStream consoleStream;
  private final Priority level;

  public LoggingPrintStream(@Nullable Logger2 fileLogger, @Nullable PrintStream consoleStream, Priority priority) {
    // Output goes through println; the underlying stream discards everything
    super(new NullOutputStream2());
    this.fileLogger = fileLogger;
    this.consoleStream = consoleStream;
    this.level = priority;
  }

  @Override
  public void println(String message) {
    // Either target may be null and is then skipped, so with both null the message is lost.
    if (fileLogger != null) {
      fileLogger.log(level, message);
    }
    if (consoleStream != null) {
      consoleStream.println(message);
    }
  }

}
