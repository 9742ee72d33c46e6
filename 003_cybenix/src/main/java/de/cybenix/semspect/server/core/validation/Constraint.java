package de.cybenix.semspect.server.core.validation;

/**
 * If the given object cannot be verified or validated because of incorrect input data, an exception is thrown of the
 * given type.
 */
public interface Constraint {
}
