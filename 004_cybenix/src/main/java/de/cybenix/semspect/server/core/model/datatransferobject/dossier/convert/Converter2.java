/*
 * Single-method contract that turns any value into a typed result O, so a lambda or method
 * reference can serve as a converter.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.dossier.convert;

@FunctionalInterface
public interface Converter2<O>
{
	O convert(Object value);
}
