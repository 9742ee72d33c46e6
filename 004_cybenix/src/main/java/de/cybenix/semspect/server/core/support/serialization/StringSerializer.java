/*
 * Narrows Serializer2 to string output, so sorted lists follow string order.
 */
package de.cybenix.semspect.server.core.support.serialization;

public interface StringSerializer<IN> extends Serializer2<IN, String> {
}
