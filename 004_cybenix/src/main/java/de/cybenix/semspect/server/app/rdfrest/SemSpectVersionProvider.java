/*
 * Supplies picocli's --version output as a single line read from VersionInfo.
 */
package de.cybenix.semspect.server.app.rdfrest;

import de.cybenix.semspect.server.core.support.VersionInfo;

import picocli.CommandLine.IVersionProvider;

public class SemSpectVersionProvider implements IVersionProvider {
  @Override
  public String[] getVersion() {
    return new String[]{VersionInfo.getVersion()};
  }
}
