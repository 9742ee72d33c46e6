/*
 * Validates one entry of the configured database list for a chosen startup-mode part. Each of the
 * GENERATE, LOAD and SMART branches starts from the database-name whitelist check, adds its own
 * checks and runs them in a VerifierChain that collects exceptions. The presentation checks run
 * afterwards in their own chain, which also starts from the name check. Any other part, such as
 * CACHED, throws ServerError. Field names embed the configuration index so that messages point to
 * the right list entry.
 */
package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import de.cybenix.semspect.server.backend.rdf.configuration.PresentationConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreConfiguration;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreGenerationConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreSmartModeConfig;
import de.cybenix.semspect.server.backend.rdf.configuration.StartupMode;
import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.support.verification.SingleVerifier;
import de.cybenix.semspect.server.core.support.verification.VerifierChain;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.validation.Check;
import de.cybenix.semspect.server.core.validation.DirectoryPathValidator;
import de.cybenix.semspect.server.core.validation.DirectoryValidator;
import de.cybenix.semspect.server.core.validation.ExecutablePathValidator;
import de.cybenix.semspect.server.core.validation.IriValidator;
import de.cybenix.semspect.server.core.validation.LocaleValidator;
import de.cybenix.semspect.server.core.validation.NotNullValidator;
import de.cybenix.semspect.server.core.validation.RangeValidator;
import de.cybenix.semspect.server.core.validation.ReadablePathValidator;
import de.cybenix.semspect.server.core.validation.ValidatorFactory;
import de.cybenix.semspect.server.core.validation.WritablePathValidator;

import java.util.ArrayList;
import java.util.List;

public class SemStoreConfigurationVerifier implements Check {

    private final int configurationIndex;
    private final StartupMode startupModeInConfiguration;
    private final StartupMode validatePart;
    private final SemStoreConfiguration config;
    private final SemStoreGenerationConfig generationConfig;
    private final SemStoreSmartModeConfig smartModeConfig;

    private final PresentationConfig presentationConfig;

    /**
     * startupModeInConfiguration is the mode written in the configuration and is only compared in
     * the LOAD branch. validatePart selects which branch runs. The indexing, smart and
     * presentation sections are fetched once here.
     */
    public SemStoreConfigurationVerifier(int configurationIndex, StartupMode startupModeInConfiguration, StartupMode validatePart, SemStoreConfiguration config) {
        this.configurationIndex = configurationIndex;
        this.startupModeInConfiguration = startupModeInConfiguration;
        this.validatePart = validatePart;
        this.config = config;
        generationConfig = config.getIndexing();
        smartModeConfig = config.getSmart();
        presentationConfig = config.getPresentationConfig();
    }

    @Override
    public void verify() {
        switch (validatePart) {
            case GENERATE:
                verifyGenerate();
                break;
            case LOAD:
                verifyLoad();
                break;
            case SMART:
                verifySmart();
                break;
            default:
                throw new ServerError(validatePart);
        }
        // Reached only after the mode branch returns; if that branch's chain throws, the
        // presentation checks do not run.
        verifyPresentationConfig();
    }

    private void verifyPresentationConfig() {
        // Starting from the general verifiers means the database name is checked again in this
        // chain.
        final List<SingleVerifier<?>> verifiers = createGeneralVerifiers();
        // Each configured locale is checked on its own through CollectionValidator, which reads
        // the collection from the supplier.
        verifiers.add(
            ValidatorFactory.suppliedChecks(
                fieldName("presentation.locales"),
                presentationConfig.getLocales(),
                presentationConfig::getLocales,
                List.of(supplier -> new de.cybenix.semspect.server.core.validation.CollectionValidator<>(supplier::get, LocaleValidator::new))
            )
        );
        // Caption, description and image property entries must each be a valid IRI.
        verifiers.add(
            ValidatorFactory.suppliedChecks(
                fieldName("presentation.captionProperties"),
                presentationConfig.getCaptionProperties(),
                presentationConfig::getCaptionProperties,
                List.of(supplier -> new de.cybenix.semspect.server.core.validation.CollectionValidator<>(supplier::get, IriValidator::new))
            )
        );
        verifiers.add(
            ValidatorFactory.suppliedChecks(
                fieldName("presentation.descriptionProperties"),
                presentationConfig.getDescriptionProperties(),
                presentationConfig::getDescriptionProperties,
                List.of(supplier -> new de.cybenix.semspect.server.core.validation.CollectionValidator<>(supplier::get, IriValidator::new))
            )
        );
        verifiers.add(
            ValidatorFactory.suppliedChecks(
                fieldName("presentation.imageProperties"),
                presentationConfig.getImageProperties(),
                presentationConfig::getImageProperties,
                List.of(supplier -> new de.cybenix.semspect.server.core.validation.CollectionValidator<>(supplier::get, IriValidator::new))
            )
        );
        verify(verifiers);
    }

    private void verifyGenerate() {
        final List<SingleVerifier<?>> verifiers = createGeneralVerifiers();

        // GENERATE checks the data sources through RDFDataSourceVerifier, which receives
        // computeRdfDataSourceObjects as a supplier. It also requires the indices directory to be
        // a non-null directory and the IRI shortening threshold to lie in the range 90 to
        // 1000000000.
        verifiers.addAll(
            List.of(
                ValidatorFactory.suppliedChecks(
                    fieldName("indexing.rdfDataSources"),
                    generationConfig.getRdfDataSources(),
                    generationConfig::computeRdfDataSourceObjects,
                    List.of(RDFDataSourceVerifier::create)
                ),
                ValidatorFactory.objectChecks(
                    fieldName("indicesDirectory"),
                    config.getIndicesDirectory(),
                    List.of(NotNullValidator::new, DirectoryValidator::new)
                ),
                ValidatorFactory.objectChecks(
                    fieldName("indexing.iriShorteningThresholdLength"),
                    config.getGenerationConfig().getIriShorteningThresholdLength(),
                    List.of(t -> new RangeValidator("Value", t, 90L, 1000000000L))
                )
            )
        );
        verify(verifiers);
    }

    private void verifyLoad() {
        final List<SingleVerifier<?>> verifiers = createGeneralVerifiers();

        // LOAD requires the configured mode to fit the LOAD part. The indices directory must pass
        // its checks in order: non-null, executable, readable, writable, a directory path, and
        // then SemStoreIndicesDirVerifier.
        verifiers.addAll(
            List.of(
                ValidatorFactory.objectChecks(
                    fieldName("mode"),
                    startupModeInConfiguration,
                    List.of(mode -> SemStoreStartupModeVerifier.create(mode, validatePart))
                ),
                ValidatorFactory.objectChecks(
                    fieldName("indicesDirectory"),
                    config.getIndicesDirectory(),
                    List.of(
                        NotNullValidator::new,
                        ExecutablePathValidator::new,
                        ReadablePathValidator::new,
                        WritablePathValidator::new,
                        DirectoryPathValidator::new,
                        SemStoreIndicesDirVerifier::new
                    )
                )
            )
        );
        verify(verifiers);
    }

    private void verifySmart() {
        final List<SingleVerifier<?>> verifiers = createGeneralVerifiers();
        // Smart mode needs a non-null indexed datasets directory.
        verifiers.add(
            ValidatorFactory.objectChecks(
                fieldName("smart.indexedDatasetsDirectory"),
                smartModeConfig.getIndexedDatasetsDirectory(),
                List.of(NotNullValidator::new, DirectoryValidator::new)
            )
        );
        verify(verifiers);
        // The data sources are checked in a second chain, so this chain runs only if the first one
        // did not throw.
        verify(
            List.of(
                ValidatorFactory.suppliedChecks(
                    fieldName("indexing.rdfDataSources"),
                    generationConfig.getRdfDataSources(),
                    generationConfig::computeRdfDataSourceObjects,
                    List.of(RDFDataSourceVerifier::create)
                )
            )
        );
    }

    /**
     * A fresh chain is built for each call, so the lists passed by separate calls are verified
     * independently.
     */
    private void verify(final List<SingleVerifier<?>> verifiers) {
        final VerifierChain chain = new VerifierChain(verifiers, FailureMode.COLLECT_EXCEPTIONS);
        chain.verify();
    }

    /**
     * Returns a mutable ArrayList so each branch can add its own checks to it.
     */
    private List<SingleVerifier<?>> createGeneralVerifiers() {
        final List<SingleVerifier<?>> verifiers = new ArrayList<>();

        verifiers.add(
            ValidatorFactory.objectChecks(
                fieldName("database"),
                config.getDatabase(),
                List.of(DatabaseNameWhitelistVerifier::new)
            )
        );

        return verifiers;
    }

    private String fieldName(String name) {
        return fieldName(name, configurationIndex);
    }

    /**
     * For example, name "database" with index 2 gives "semspect.rdf.databases[2].database".
     */
    public static String fieldName(final String name, final int configurationIndex) {
        return "semspect.rdf.databases[" + configurationIndex + "]." + name;
    }
}
