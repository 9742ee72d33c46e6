package de.cybenix.semspect.server.core.license2;

import de.cybenix.semspect.server.core.component.Module;

import java.nio.file.Path;
import java.util.Optional;

/**
 * The type {@link LicenseConfig} can be used to collect the properties, that are relevant for licensing the
 * <em>Semspect Server</em>. The properties can be accessed via regular getter methods.
 *
 */
public interface LicenseConfig extends Module {

  /**
   * Returns the default license token for this <em>Semspect Server</em>. It is used when no
   * explicit server license token is present.
   *
   * @return the default license token
   */
  String getDefaultLicenseToken();

  /**
   * Returns the server license token, if one is present. If the server
   * token is absent, the default license token will be used instead.
   *
   * @return the server license token; optional
   */
  Optional<String> getLicenseToken();

  /**
   * Returns the allowed JTIs, that are accepted for
   * authenticating a client. The JTIs are represented as regular expression.
   *
   * @return the allowed JTIs as regular expression; may be {@code null}
   */
  String getAllowedJtisRegex();

  /**
   * Returns the license file where a token is specified.
   *
   * @return the license file
   */
  Path getLicenseFile();

}
