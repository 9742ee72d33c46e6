/*
 * Marks a validation step that takes no argument and fails with ConfigurationException.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.support.verification.SingleVerifier;

public interface Check extends SingleVerifier<ConfigurationException> {

}
