/*
 * Checks the store settings that the chosen startup mode depends on, and groups the checks for
 * each setting into Dictionary objects. Each mode builds outer Dictionaries with
 * COLLECT_EXCEPTIONS. Their entries are NamedVerifiers, each pairing a setting name and its value
 * with an inner Dictionary of checks built with THROW_ON_FIRST_FAILURE. The two create overloads
 * build those NamedVerifiers. One feeds the setting value straight to each check; the other hands
 * the checks a Supplier that produces their data only when they ask for it.
 */
package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreConfiguration;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreGenerationConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreSmartModeConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.StartupMode;
import de.cybenix.semspect.server.core.serialization.verification.Dictionary;
import de.cybenix.semspect.server.core.serialization.verification.FailureMode;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.DirectoryVerifier;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.ExistsVerifier;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.FileVerifier;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.NamedVerifier;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.ReadableVerifier;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.ValidPathVerifier;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.Verifier;
import de.cybenix.semspect.server.core.serialization.verification.verifiers.WritableVerifier;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Verifies SemStore settings for all {@link StartupMode}s:
 * <ul>
 *     <li>{@link StartupMode#GENERATE}</li>
 *     <li>{@link StartupMode#SMART}</li>
 *     <li>{@link StartupMode#LOAD}</li>
 * </ul>
 */
public class SemStoreConfigurationVerifier implements Verifier {

    private final StartupMode type;
    private final SemStoreConfiguration config;
    private final SemStoreGenerationConfig generationConfig;
    private final SemStoreSmartModeConfig smartModeConfig;


    public SemStoreConfigurationVerifier(StartupMode type, SemStoreConfiguration config) {
        this.type = type;
        this.config = config;
        // The sub-configurations are read once, at construction. If config later returns different
        // objects from getIndexing or getSmart, this verifier does not see them.
        generationConfig = config.getIndexing();
        smartModeConfig = config.getSmart();
    }

    @Override
    public void verify() {
        // Only GENERATE, LOAD and SMART run any checks. Any other constant would fall through with
        // nothing verified, and a null type throws NullPointerException at the switch.
        switch (type) {
            case GENERATE -> verifyGenerate();
            case LOAD -> verifyLoad();
            case SMART -> verifySmart();
        }
    }

    /**
     * Generate mode checks two settings. The data sources are checked through a supplier of the
     * parsed input objects. The indices directory only has to exist and be a directory, since no
     * access rights are checked here.
     */
    private void verifyGenerate() {
        new Dictionary(
                List.of(
                        create(
                                "semspect.rdf.indexing.rdfDataSources", generationConfig.getRdfDataSources(),
                                generationConfig::getRDFDataSourceObjects,
                                List.of(RDFDataSourceVerifier::new)
                        ),
                        create(
                                "semspect.rdf.indicesDirectory", config.getIndicesDirectory(),
                                List.of(ExistsVerifier::new, DirectoryVerifier::new)
                        )
                ),
                FailureMode.COLLECT_EXCEPTIONS)
                .verify();
    }

    /**
     * Load mode expects an existing index, so the indices directory gets the longest chain of
     * checks: exists, directory, readable, writable, valid path, and last the check for the
     * individual index files. Since the inner Dictionary uses THROW_ON_FIRST_FAILURE, the order of
     * this list decides which failure is reported first.
     */
    private void verifyLoad() {
        new Dictionary(
                List.of(
                        create("semspect.rdf.indicesDirectory", config.getIndicesDirectory(),
                                List.of(
                                        ExistsVerifier::new, DirectoryVerifier::new,
                                        ReadableVerifier::new, WritableVerifier::new,
                                        ValidPathVerifier::new, SemStoreIndicesDirVerifier::new
                                )
                        )
                ),
                FailureMode.COLLECT_EXCEPTIONS)
                .verify();
    }

    /**
     * Smart mode checks the indexed-datasets directory and the data sources in two separate outer
     * Dictionaries, run one after the other. The second runs only if the first verify call returns
     * without throwing.
     */
    private void verifySmart() {
        new Dictionary(
                List.of(
                        create(
                                "semspect.rdf.smart.indexedDatasetsDirectory", smartModeConfig.getIndexedDatasetsDirectoryAsPath(),
                                List.of(ExistsVerifier::new, DirectoryVerifier::new)
                        )
                ),
                FailureMode.COLLECT_EXCEPTIONS)
                .verify();

        new Dictionary(
                List.of(
                        create(
                                "semspect.rdf.indexing.rdfDataSources", generationConfig.getRdfDataSources(),
                                generationConfig::getRDFDataSourceObjects,
                                List.of(RDFDataSourceVerifier::new)
                        )
                ),
                FailureMode.COLLECT_EXCEPTIONS)
                .verify();
    }

    /**
     * Builds a NamedVerifier for one setting by applying every builder to the same value. For
     * example, ExistsVerifier::new and DirectoryVerifier::new applied to the indices directory
     * give an inner Dictionary with two checks, in the list's order.
     */
    private <T> NamedVerifier create(
            String name,
            T value,
            List<Function<T, Verifier>> builderFunctions
    ) {
        return new NamedVerifier(
                name,
                value,
                new Dictionary(
                        builderFunctions.stream()
                                .map(builder -> builder.apply(value))
                                .collect(Collectors.toList()),
                        FailureMode.THROW_ON_FIRST_FAILURE
                )
        );
    }

    /**
     * This variant is for checks that need derived data rather than the raw setting. dataObject
     * only goes to the NamedVerifier together with the name, while each builder receives the
     * supplier. The parsed RDF inputs are therefore produced only when a check calls get().
     */
    private <T> NamedVerifier create(
            String name,
            Object dataObject,
            Supplier<T> dataNeededByVerifiers,
            List<Function<Supplier<T>, Verifier>> builderFunctions
    ) {
        return new NamedVerifier(
                name,
                dataObject,
                new Dictionary(
                        builderFunctions.stream()
                                .map(builder -> builder.apply(dataNeededByVerifiers))
                                .collect(Collectors.toList()),
                        FailureMode.THROW_ON_FIRST_FAILURE
                )
        );
    }
}
