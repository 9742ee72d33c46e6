/*
 * Picocli "run" subcommand that turns its positional data sources, the clean option and the parent
 * command's directory options into "--key=value" Spring arguments for the single database at index
 * 0 in smart mode. It then passes those arguments to the REST server's main method.
 */
package de.cybenix.semspect.server.app.rdfrest;

import de.cybenix.semspect.server.backend.rdf.configuration.SmartModeCleanOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;
import picocli.CommandLine.Parameters;
import picocli.CommandLine.ParentCommand;

@Command(
    name = "run",
    description = "Run the SemSpect Server.")
public class Run implements Callable<Void> {

  /**
   * Each positional argument becomes its own rdfDataSources argument, and arity 1..* makes picocli
   * reject a run with no source.
   */
  @Parameters(arity = "1..*", index = "0..*",
      description = "RDF data sources. Supported input: filepath or url. \n")
  private String[] rdfDataSource = {};

  /**
   * Stays null when --clean is absent, while arity 0..1 turns a bare --clean into an empty array;
   * values are matched case-insensitively because the parent's main enables that.
   */
  @Option(
      names = {"--clean"},
      description = "Option to delete the indices ('DATA', default), the dataset configuration files ('CONFIG'), or both ('ALL')",
      arity = "0..1")
  private SmartModeCleanOption[] cleanOption = null;

  @ParentCommand
  private SemSpectServerSmartMode semSpectServerSmartMode;

  @Override
  public Void call() {
    List<String> springParameters = new ArrayList<>();

    springParameters.add("--semspect.rdf.databases[0].database=default-db");
    springParameters.add("--semspect.rdf.databases[0].mode=smart");
    springParameters.addAll(getRDFDumpSpringParameter(rdfDataSource));

    // apply clean strategy
    SmartModeCleanOption cleanOption = SmartModeCleanOption.NONE;
    // There are three cases: no flag keeps NONE, a bare flag picks DATA, and a given value uses
    // the first element, so "--clean config" gives CONFIG.
    if (this.cleanOption != null) {
      if (this.cleanOption.length == 0)
        cleanOption = SmartModeCleanOption.DATA;
      else
        cleanOption = this.cleanOption[0];
    }
    springParameters.add("--semspect.rdf.databases[0].smart.cleanOption=" + cleanOption);

    // add spring configuration to startup parameters
    semSpectServerSmartMode.getSpringConfigurationPath().ifPresent(path -> {
      // This argument is added only when -c was given, because the Optional is otherwise empty.
      springParameters.add(String.format("--spring.config.additional-location=%s", path.getAbsolutePath()));
    });

    // add required directories
    springParameters.add(String.format("--semspect.rdf.databases[0].smart.indexedDatasetsDirectory=%s",
        semSpectServerSmartMode.getIndexedDatasetsDirectory()));
    springParameters.add(String.format("--semspect.rdf.databases[0].smart.datasetConfigurationsDirectory=%s",
        semSpectServerSmartMode.getDatasetConfigsDirectory()));

    // The arguments keep the order in which they were added, and the null return only satisfies
    // Callable<Void>.
    de.cybenix.semspect.server.view.rest.SemSpectServer.main(springParameters.toArray(new String[0]));
    return null;
  }

  /**
   * The same key is repeated once per source in input order, so "a.ttl b.zip" yields two
   * rdfDataSources arguments.
   */
  private List<String> getRDFDumpSpringParameter(String[] rdfDataSources) {
    return Arrays.stream(rdfDataSources)
        .map((rdfDataSource) -> String.format("--semspect.rdf.databases[0].indexing.rdfDataSources=%s", rdfDataSource))
        .collect(Collectors.toList());
  }
}
