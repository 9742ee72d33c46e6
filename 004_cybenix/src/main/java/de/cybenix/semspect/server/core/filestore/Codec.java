/*
 * Turns values into text tagged with a format version and back, and validates that text.
 */
package de.cybenix.semspect.server.core.filestore;

public interface Codec<T> {

    String serialize(T object, long version);

    T deserialize(String json);

    boolean isValid(String json);

    long extractVersion(String json);

}
