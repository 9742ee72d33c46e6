/*
 * Marker subtype of ObjectConverter that adds no methods.
 */
package de.cybenix.semspect.server.core.serialization;

public interface JsonConverter extends ObjectConverter {

}
