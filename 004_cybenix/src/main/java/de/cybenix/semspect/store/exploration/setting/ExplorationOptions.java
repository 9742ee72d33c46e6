/*
 * Declares an empty class with no fields or methods.
 */
package de.cybenix.semspect.store.exploration.setting;

public class ExplorationOptions
{
}
