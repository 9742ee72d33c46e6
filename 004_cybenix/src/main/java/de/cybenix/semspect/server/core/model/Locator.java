/*
 * Marker Identifier subtype that DatabaseId implements to type locators.
 */
package de.cybenix.semspect.server.core.model;

public interface Locator extends Identifier {
}
