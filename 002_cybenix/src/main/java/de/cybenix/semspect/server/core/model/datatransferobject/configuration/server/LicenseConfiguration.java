/*
 * Holds the license and session timing options for the server. The license file is stored as a
 * name and only turned into a path when read. Every setter rejects JSON nulls, so input can
 * replace the defaults only with real values.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.cybenix.semspect.server.core.SemspectPaths;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.nio.file.Path;
import java.util.Objects;

public class LicenseConfiguration implements DataTransferObject {
  /**
   * Stored as a relative name; getFile resolves it against SemspectPaths.configDirectory(), so by
   * default it points to semspect.lic inside that directory.
   */
  private String file = "semspect.lic";

  @JsonIgnore
  private Integer initialKeepAlive = 1;

  /**
   * Read from the hyphenated key: for example, session-keep-alive-minutes: 30 sets this to 30, and
   * if the key is left out it stays 15.
   */
  @JsonProperty("session-keep-alive-minutes")
  private Integer sessionKeepAliveMinutes = 15;

  /**
   * Defaults to 3 and is read from the key warn-before-session-expiration-minutes.
   */
  @JsonProperty("warn-before-session-expiration-minutes")
  private Integer warnBeforeSessionExpirationMinutes = 3;

  public Path getFile() {
    return SemspectPaths.configDirectory().resolve(file);
  }

  @JsonSetter(nulls = Nulls.FAIL)
  public void setFile(String file) {
    this.file = file;
  }

  public Integer getInitialKeepAlive() {
    return initialKeepAlive;
  }

  @JsonSetter(nulls = Nulls.FAIL)
  public void setInitialKeepAlive(Integer initialKeepAlive) {
    this.initialKeepAlive = initialKeepAlive;
  }

  public Integer getSessionKeepAliveMinutes() {
    return sessionKeepAliveMinutes;
  }

  @JsonSetter(nulls = Nulls.FAIL)
  public void setSessionKeepAliveMinutes(Integer sessionKeepAliveMinutes) {
    this.sessionKeepAliveMinutes = sessionKeepAliveMinutes;
  }

  public Integer getWarnBeforeSessionExpirationMinutes() {
    return warnBeforeSessionExpirationMinutes;
  }

  @JsonSetter(nulls = Nulls.FAIL)
  public LicenseConfiguration setWarnBeforeSessionExpirationMinutes(final Integer warnBeforeSessionExpirationMinutes) {
    this.warnBeforeSessionExpirationMinutes = warnBeforeSessionExpirationMinutes;
    return this;
  }

  /**
   * Compares the resolved file paths together with the initial keep-alive and session keep-alive
   * values.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    LicenseConfiguration configuration = (LicenseConfiguration) o;
    return Objects.equals(getFile(), configuration.getFile()) &&
        Objects.equals(initialKeepAlive, configuration.initialKeepAlive) &&
        Objects.equals(sessionKeepAliveMinutes, configuration.sessionKeepAliveMinutes);
  }

  @Override
  public int hashCode() {
    return Objects.hash(file, initialKeepAlive, sessionKeepAliveMinutes);
  }
}
