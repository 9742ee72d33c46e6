/*
 * Command-line tool that copies the bundled frontend archive resource to the output path given as
 * its only argument.
 */
package de.cybenix.semspect.server.neo4japp;

import de.cybenix.semspect.server.core.support.Resources;
import de.cybenix.utils.FileCheckException;
import de.cybenix.utils.FileUtils2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.tinylog.Logger;

public class ExtractFrontend {

    public static void main(String[] args) throws FileCheckException, IOException {

        // Any argument count other than one prints the usage text and exits with status 1.
        if (args.length != 1) {
            usage();
            System.exit(1);
        }

        var file = Paths.get(args[0]);

        Logger.info("Extracting frontend to following file {}", file.toAbsolutePath());

        // An existing path must be a regular file, otherwise the check's FileCheckException leaves
        // main; a path that does not exist skips the check.
        if (Files.exists(file)) {
            FileUtils2.checkRegularFile(file);

        }

        Resources.copyResource(AppConfig.FRONTEND_ARCHIVE_NAME, file);

        Logger.info("Done");
    }

    private static void usage() {
        Logger.info("Usage: java -cp semspect.jar {} <OUTPUT_FILE>", ExtractFrontend.class.getCanonicalName());
        Logger.info(" OUTPUT_FILE: target file. E.g. {}", AppConfig.FRONTEND_ARCHIVE_NAME);
    }

}
