/*
 * Maps a key string to a shown string; IDENTITY returns its input unchanged.
 */
package de.cybenix.semspect.server.core.registry;

import java.util.function.Function;

public interface KeyMapper extends Function<String, String> {

    public static KeyMapper IDENTITY = (s) -> s;
}
