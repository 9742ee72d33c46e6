/*
 * Supplies picocli's --version output as a single line holding the version reported by
 * VersionInfo.
 */
package de.cybenix.semspect.server.app.rdfrest;

import de.cybenix.semspect.server.core.serialization.VersionInfo;

import picocli.CommandLine.IVersionProvider;

/**
 * The version provider for SemSpect RDF server.
 */
public class SemSpectVersionProvider implements IVersionProvider {

    @Override
    public String[] getVersion() {
        return new String[]{VersionInfo.getVersion()};
    }

}
