/*
 * Wraps a checked cause, such as an IOException, into an unchecked exception.
 */
package de.cybenix.semspect.server.neo4japp.procedure.filedownloader;

public class FilePartException extends RuntimeException {

  public FilePartException(Throwable e) {
    super(e);
  }
}
