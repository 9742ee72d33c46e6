/*
 * Checks the payload-resolution part of the core configuration. The timeout must lie in the range
 * 0 to 10000 ms, each allowed data URL MIME type must pass MimeTypeValidator, and each allowed
 * redirect domain must be non-blank. The checks run in one VerifierChain in COLLECT_EXCEPTIONS
 * mode, and their field names carry the "semspect.core." prefix. With no payload resolution
 * configured, the chain gets no verifiers.
 */
package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import de.cybenix.semspect.server.backend.rdf.configuration.CoreConfigurationRDF;
import de.cybenix.semspect.server.backend.rdf.configuration.PayloadResolutionConfiguration;
import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.support.verification.SingleVerifier;
import de.cybenix.semspect.server.core.support.verification.VerifierChain;
import de.cybenix.semspect.server.core.validation.Check;
import de.cybenix.semspect.server.core.validation.MimeTypeValidator;
import de.cybenix.semspect.server.core.validation.NotBlankValidator;
import de.cybenix.semspect.server.core.validation.RangeValidator;
import de.cybenix.semspect.server.core.validation.ValidatorFactory;

import java.util.ArrayList;
import java.util.List;

public class CoreConfigurationVerifier implements Check {

    private final PayloadResolutionConfiguration payloadResolutionConfig;

    public CoreConfigurationVerifier(final CoreConfigurationRDF config) {
        // Only the payload-resolution section is kept; the rest of the core configuration is not
        // used by these checks.
        this.payloadResolutionConfig = config.getPayloadResolution();
    }

    @Override
    public void verify() {
        verify(new ArrayList<>(createPayloadResolutionVerifiers()));
    }

    private List<SingleVerifier<?>> createPayloadResolutionVerifiers() {
        // A missing section yields an empty list, so verify builds a chain with nothing to check.
        if (payloadResolutionConfig == null) return List.of();
        return List.of(
            ValidatorFactory.objectChecks(
                fieldName("payloadResolution.urlAlivenessCheckTimeoutMs"),
                payloadResolutionConfig.getUrlAlivenessCheckTimeoutMs(),
                List.of(t -> new RangeValidator("Value", t, 0L, 10000L))
            ),
            ValidatorFactory.suppliedChecks(
                fieldName("payloadResolution.allowedDataUrlMimeTypes"),
                payloadResolutionConfig.getAllowedDataUrlMimeTypes(),
                payloadResolutionConfig::getAllowedDataUrlMimeTypes,
                List.of(supplier -> new de.cybenix.semspect.server.core.validation.CollectionValidator<>(supplier::get, MimeTypeValidator::new))

            ),
            ValidatorFactory.suppliedChecks(
                fieldName("payloadResolution.allowedRedirectDomains"),
                payloadResolutionConfig.getAllowedRedirectDomains(),
                payloadResolutionConfig::getAllowedRedirectDomains,
                List.of(supplier -> new de.cybenix.semspect.server.core.validation.CollectionValidator<>(supplier::get, NotBlankValidator::new))

            )
        );
    }

    /**
     * COLLECT_EXCEPTIONS hands the chain all verifiers at once, so a failure in one field does not
     * keep the others from being checked.
     */
    private void verify(final List<SingleVerifier<?>> verifiers) {
        final var verifierChain = new VerifierChain(verifiers, FailureMode.COLLECT_EXCEPTIONS);
        verifierChain.verify();
    }

    /**
     * For example, "payloadResolution.allowedRedirectDomains" becomes
     * "semspect.core.payloadResolution.allowedRedirectDomains".
     */
    private String fieldName(final String name) {
        return "semspect.core." + name;
    }
}
