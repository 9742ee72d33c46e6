/*
 * Carries only the FEATURE_LIMIT_EXCEEDED code, and its message is empty.
 */
package de.cybenix.semspect.server.core.error;

public class FeatureLimitExceededException extends HttpStatusException {


    public FeatureLimitExceededException() {
        super(ErrorCode.FEATURE_LIMIT_EXCEEDED, "");
    }
}
