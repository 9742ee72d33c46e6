/*
 * Minimal text value; EMPTY is one shared instance created with the interface.
 */
package de.cybenix.semspect.server.core.model;

public interface Text {

    Text EMPTY = new EmptyText();

    String asString();
}
