/*
 * Declares no members and only places converters under the Marker supertype.
 */
package de.cybenix.semspect.server.core.mapping;

public interface ConverterBase extends Marker{
}
