/*
 * Picocli subcommand that prints the indexed datasets directory taken from the parent command's
 * options, asks for confirmation on the console, and deletes that directory recursively only when
 * the answer allows it.
 */
package de.cybenix.semspect.server.app.rdfrest;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.tinylog.Logger;

import picocli.CommandLine.Command;
import picocli.CommandLine.ParentCommand;

@Command(
    name = "purge",
    description = "Recursively delete the 'Indexed Datasets' directory")
public class Purge implements Callable<Void> {

  @ParentCommand
  private SemSpectServerSmartMode semSpectServerSmartMode;

  @Override
  public Void call() throws IOException {
    Logger.info("'Indexed Datasets' directory: " + semSpectServerSmartMode.getIndexedDatasetsDirectory());
    Logger.info("Do you want to delete the 'Indexed Datasets' directory (y/n)?");
    String userInput = Util.getUserInput();
    // The check is case-sensitive and looks only at the first character, so "yes" confirms while
    // "Y" or " y" does not; any other answer leaves the directory untouched.
    if (userInput.startsWith("y")) {
      Logger.info("Purging 'Indexed Datasets' directory...");
      // Any IOException from the deletion leaves call() before the success message is logged.
      FileUtils.deleteDirectory(semSpectServerSmartMode.getIndexedDatasetsDirectory());
      Logger.info("'Indexed Datasets' directory has been successfully purged.");
    }

    return null;
  }

}
