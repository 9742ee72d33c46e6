/*
 * Fixes ConfigurationErrorException as the failure type for the argument-less checks in this
 * package.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.validation.Verifiable;

public interface Verifier extends Verifiable<ConfigurationErrorException> {
}
