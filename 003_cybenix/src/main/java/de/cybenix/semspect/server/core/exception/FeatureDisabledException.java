/*
 * Uses FEATURE_DISABLED_THROUGH_CONFIGURATION, status 403, and quotes the feature: export gives
 * Feature 'export' disabled through configuration.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class FeatureDisabledException extends ClientRequestException {
    public FeatureDisabledException(String feature) {
        super(ErrorCode.FEATURE_DISABLED_THROUGH_CONFIGURATION, "Feature '" + feature + "' disabled through configuration");
    }
}
