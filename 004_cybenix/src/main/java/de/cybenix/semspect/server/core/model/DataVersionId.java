/*
 * Marker Identifier subtype used to type data version identifiers.
 */
package de.cybenix.semspect.server.core.model;

public interface DataVersionId extends Identifier {
}
