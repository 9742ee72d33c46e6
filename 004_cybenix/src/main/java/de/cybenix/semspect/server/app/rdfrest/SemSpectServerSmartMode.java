package de.cybenix.semspect.server.app.rdfrest;

import java.io.File;
import java.util.Optional;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.HelpCommand;
import picocli.CommandLine.Option;

/**
 * Entry point for the SemSpect RDF server in smart mode.
 */
@Command(
    name = "./semspect-smart.sh",
    subcommands = {
        Run.class,
        Purge.class,
        HelpCommand.class
    },
    mixinStandardHelpOptions = true,
    versionProvider = SemSpectVersionProvider.class,
    usageHelpWidth = 100,
    description = "Example: ./semspect-smart.sh run turtle-file.ttl ./data/n-triple-files.zip\n" +
        "Documentation: https://docs.product.example/docs/rdf-server/installation-and-quickstart/")
public class SemSpectServerSmartMode {

  // A config file might be specified using the -c parameter.
  // It is passed to the main method of the SemSpect server before it is launched.
  // It will not be loaded manually.
  @Option(
      names = { "-c", "--spring.config.additional-location" },
      description = "Path to Spring configuration for SemSpect server",
      hidden = true)
  private File springConfigurationPath;

  // Required but hidden from help, so picocli rejects a call without it even though usage never
  // lists it.
  @Option(
      names = { "-s", "--indexedDatasetsDirectory" },
      description = "Base directory for all SemStore indices",
      required = true,
      hidden = true)
  private File indexedDatasetsDirectory;

  @Option(
      names = { "-dc", "--datasetConfigsDirectory" },
      description = "Base directory for all dataset configurations",
      required = true,
      hidden = true)
  private File datasetConfigsDirectory;

  // Case-insensitive enum values let --clean accept data, config or all in any letter case.
  public static void main(String[] args) {
    new CommandLine(new SemSpectServerSmartMode())
        .setCaseInsensitiveEnumValuesAllowed(true)
        .execute(args);
  }

  // Package-private accessors for the subcommands, which reach this object through @ParentCommand.
  File getIndexedDatasetsDirectory() {
    return indexedDatasetsDirectory;
  }

  File getDatasetConfigsDirectory() {
    return datasetConfigsDirectory;
  }

  // Empty when -c was not given; Run then adds no additional Spring config location.
  Optional<File> getSpringConfigurationPath() {
    return Optional.ofNullable(springConfigurationPath);
  }
}
