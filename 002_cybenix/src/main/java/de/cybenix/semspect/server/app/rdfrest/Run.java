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

/**
 * Defines the sub-command for launching the server in RDF smart mode.
 */
@Command(name = "run", description = "Run the SemSpect Server.")
public class Run implements Callable<Void> {

    /**
     * Arity "1..*" makes picocli reject "run" without at least one data source, so the array is
     * never empty here.
     */
    @Parameters(arity = "1..*", index = "0..*", description = "RDF data sources. Supported input: filepath or url. \n")
    private String[] rdfDataSource = {};

    @Option(names = "--clean", description = "Option to delete the indices ('DATA', default), the dataset configuration "
            + "files ('CONFIG'), or both ('ALL')", arity = "0..1")
    private SmartModeCleanOption[] cleanOption = null;

    @ParentCommand
    private SemSpectServerSmartMode semSpectServerSmartMode;

    @Override
    public Void call() {
        List<String> config = new ArrayList<>();

        // Selects the smart RDF mode.
        config.add("--semspect.rdf.mode=smart");

        // The RDF data sources given on the command line.
        config.addAll(getRDFDumpSpringParameter(rdfDataSource));

        // Three cases: --clean absent leaves the array null (NONE), bare --clean gives an empty
        // array (DATA), and --clean with a value takes that value.
        SmartModeCleanOption option = SmartModeCleanOption.NONE;
        if (cleanOption != null) {
            if (cleanOption.length == 0) {
                option = SmartModeCleanOption.DATA;
            } else {
                // Only the first value is used; further --clean values are ignored.
                option = cleanOption[0];
            }
        }
        config.add("--semspect.rdf.smart.cleanOption=" + option);

        // Added only when -c was given on the parent command.
        semSpectServerSmartMode.getSpringConfigurationPath()
                .ifPresent(file ->
                        config.add(String.format("--spring.config.additional-location=%s", file.getAbsolutePath())));

        // Make the smart paths available
        config.add(String.format("--semspect.rdf.smart.indexedDatasetsDirectory=%s",
                semSpectServerSmartMode.getIndexedDatasetsDirectory()));
        config.add(String.format("--semspect.rdf.smart.datasetConfigurationsDirectory=%s",
                semSpectServerSmartMode.getDatasetConfigsDirectory()));

        // Start the server!
        de.cybenix.semspect.server.view.rest.SemSpectServer.main(config.toArray(new String[0]));
        return null;
    }

    /**
     * Helper method to map each string into an rdfDataSource Spring parameter (-a-b-c value)
     *
     * @param rdfDataSources the RDF data sources
     * @return the list of parameters of the form {@code -a-b-c=value}
     */
    private List<String> getRDFDumpSpringParameter(String[] rdfDataSources) {
        // Each source becomes its own repeated property, e.g. "a.ttl" gives
        // "--semspect.rdf.indexing.rdfDataSources=a.ttl".
        return Arrays.stream(rdfDataSources)
                .map(rdfDataSource -> String.format("--semspect.rdf.indexing.rdfDataSources=%s", rdfDataSource))
                .collect(Collectors.toList());
    }

}
