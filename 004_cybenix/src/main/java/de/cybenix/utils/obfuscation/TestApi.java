package de.cybenix.utils.obfuscation;

/**
 * Marks classes used by tests.
 *
 * @see Api
 */
public interface TestApi extends Api {}
