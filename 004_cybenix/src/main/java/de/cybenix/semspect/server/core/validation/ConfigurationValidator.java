/*
 * Verifier over a typed input whose failures are ConfigurationException.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.support.verification.Verifier;

public interface ConfigurationValidator<T> extends Verifier<T, ConfigurationException> {
}
