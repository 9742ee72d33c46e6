package de.cybenix.semspect.server.app.rdfrest;

/**
 * Plain entry point that forwards all arguments unchanged to the REST server.
 */
public class SemSpectServer {
  /**
   * Launches the SemSpect Server with the given arguments.
   *
   * @param args Springboot command line arguments.
   */
  public static void main(final String[] args) {
    de.cybenix.semspect.server.view.rest.SemSpectServer.main(args);
  }
}
