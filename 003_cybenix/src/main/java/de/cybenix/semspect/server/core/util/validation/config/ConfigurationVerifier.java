/*
 * Marks validators whose failure type is fixed to ConfigurationErrorException through the
 * Validator type parameters.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.validation.Validator;

public interface ConfigurationVerifier<T> extends Validator<T, ConfigurationErrorException> {
}
