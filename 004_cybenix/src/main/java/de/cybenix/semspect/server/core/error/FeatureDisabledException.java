/*
 * Signals a feature turned off by configuration. The message quotes the given feature name.
 */
package de.cybenix.semspect.server.core.error;

public class FeatureDisabledException extends HttpStatusException {
    public FeatureDisabledException(String featureName) {
        super(ErrorCode.FEATURE_DISABLED_THROUGH_CONFIGURATION, "Feature '" + featureName + "' disabled through configuration");
    }

}
