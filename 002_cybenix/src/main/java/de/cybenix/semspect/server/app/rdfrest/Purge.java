/*
 * Implements the "purge" sub-command. It logs the indexed datasets directory taken from the parent
 * command and asks for confirmation on the console. It recursively deletes that directory only
 * when the answer begins with a lowercase "y".
 */
package de.cybenix.semspect.server.app.rdfrest;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.tinylog.Logger;

import picocli.CommandLine.Command;
import picocli.CommandLine.ParentCommand;

/**
 * Defines the sub-command for purging all indices.
 */
@Command(name = "purge", description = "Recursively delete the 'Indexed Datasets' directory")
public class Purge implements Callable<Void> {

    @ParentCommand
    private SemSpectServerSmartMode semSpectServerSmartMode;

    @Override
    public Void call() throws IOException {
        Logger.info("'Indexed Datasets' directory: " + semSpectServerSmartMode.getIndexedDatasetsDirectory());
        Logger.info("Do you want to delete the 'Indexed Datasets' directory (y/n)?");
        String answer = Util.getUserInput();
        // The prefix check is case-sensitive: "y" and "yes" purge, while "Y", "n" or an empty line
        // leave the directory untouched.
        if (answer.startsWith("y")) {
            Logger.info("Purging 'Indexed Datasets' directory...");
            FileUtils.deleteDirectory(semSpectServerSmartMode.getIndexedDatasetsDirectory());
            Logger.info("'Indexed Datasets' directory has been successfully purged.");
        }
        return null;
    }

}
