package de.cybenix.semspect.server.app.rdfrest;

import de.cybenix.utils.obfuscation.ObfuscationMarker;

/**
 * Marker class present in the SemSpect RDF distribution.
 */
@ObfuscationMarker
public class DistributionTypeIsRDF {
}
