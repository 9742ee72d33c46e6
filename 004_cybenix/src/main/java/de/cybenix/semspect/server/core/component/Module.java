package de.cybenix.semspect.server.core.component;

/**
 * Simple interface for internally classifying components and their
 * implementations.
 */
public interface Module {
  // No members
}
