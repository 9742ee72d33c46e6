/*
 * Holds the shared registry, created on first access to this class.
 */
package de.cybenix.semspect.server.core.instance;

final class RegistryHolder {
    final static InstanceRegistry INSTANCE = new InstanceRegistry();

    private RegistryHolder() {
    }
}
