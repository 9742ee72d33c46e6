/*
 * Narrows Deserializer to string input.
 */
package de.cybenix.semspect.server.core.support.serialization;

public interface StringDeserializer<OUT> extends Deserializer<String, OUT> {
}
