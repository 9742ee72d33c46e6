/*
 * Holds the single ContextRegistry, created when this class is first initialized.
 */
package de.cybenix.semspect.server.core.context;

final class ContextRegistryHolder
{
    static final ContextRegistry instance = new ContextRegistry();

    private ContextRegistryHolder()
    {
    }
}
