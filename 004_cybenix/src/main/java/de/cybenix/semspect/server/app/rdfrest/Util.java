/*
 * Reads one line from standard input for console confirmation prompts.
 */
package de.cybenix.semspect.server.app.rdfrest;

import java.util.Scanner;

public class Util {
  static String getUserInput() {
    return new Scanner(System.in).nextLine();
  }
}
