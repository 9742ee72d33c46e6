package de.cybenix.semspect.server.core.action;

/**
 * SavedExplorationInitializer implements this; see initialize for the per-element failure rule.
 */
public interface Initializer
{
    /**
     * Initializes one of the shared components.
     * A problem regarding a specific element does not prevent
     * the other elements from being initialized, it is set disabled instead.
     */
    void initialize();
}
