/*
 * Defines the top-level picocli command, which parses the shared directory options and dispatches
 * to the run, purge and help sub-commands. Those sub-commands read the options back through the
 * package-private getters, via their @ParentCommand field. The two directory options are marked
 * required, so picocli rejects a command line that lacks either one before any sub-command runs.
 */
package de.cybenix.semspect.server.app.rdfrest;

import java.io.File;
import java.util.Optional;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

/**
 * A smart starter for the SemSpect RDF server to ease the monitoring and deployment of a SemSpect
 * RDF server instance.
 */
@Command(name = "./semspect.sh",
        subcommands = {Run.class, Purge.class, CommandLine.HelpCommand.class},
        mixinStandardHelpOptions = true, versionProvider = SemSpectVersionProvider.class,
        usageHelpWidth = 100, description =
        "Example: ./semspect.sh run turtle-file.ttl ./data/n-triple-files.zip\n"
                + "Documentation: https://docs.example/docs/rdf-server/installation-and-quickstart/")
public class SemSpectServerSmartMode {

    @Option(names = {"-c", "--spring.config.additional-location"},
            description = "Path to Spring configuration for SemSpect server",
            hidden = true)
    private File springConfigurationPath;

    @Option(names = {"-s", "--indexedDatasetsDirectory"},
            description = "Base directory for all SemStore indices", required = true,
            hidden = true)
    private File indexedDatasetsDirectory;

    @Option(names = {"-dc", "--datasetConfigsDirectory"},
            description = "Base directory for all dataset configurations", required = true,
            hidden = true)
    private File datasetConfigsDirectory;

    public static void main(String[] args) {
        // Enum option values, such as the run command's clean option, are matched
        // case-insensitively. execute reports parse errors and usage itself instead of throwing
        // them to this method.
        new CommandLine(new SemSpectServerSmartMode())
                .setCaseInsensitiveEnumValuesAllowed(true)
                .execute(args);
    }

    File getIndexedDatasetsDirectory() {
        return indexedDatasetsDirectory;
    }

    File getDatasetConfigsDirectory() {
        return datasetConfigsDirectory;
    }

    Optional<File> getSpringConfigurationPath() {
        // Wraps the unset case as an empty Optional, so callers add a Spring configuration
        // argument only when the -c option was given.
        return Optional.ofNullable(springConfigurationPath);
    }

}
