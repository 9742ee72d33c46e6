/*
 * Declares an empty class whose only content is a class-level annotation.
 */
package de.cybenix.semspect.server.neo4japp;

import de.cybenix.utils.obfuscation.ObfuscationMarker;

@ObfuscationMarker
public class DistributionTypeIsNeo4J {
}
