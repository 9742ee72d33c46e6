package de.cybenix.semspect.server.neo4japp;

import de.cybenix.utils.obfuscation.DoNotObfuscate;

/**
 * Empty type with no fields or methods; only its name and annotation matter.
 */
@DoNotObfuscate
public class DistributionTypeIsNeo4J {
}
