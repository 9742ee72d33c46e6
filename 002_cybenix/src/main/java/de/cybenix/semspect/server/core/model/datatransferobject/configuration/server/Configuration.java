/*
 * Forms the root of the server configuration that Jackson deserializes: a format version, global
 * Settings, license options and one Database entry per database. Every nested object has a
 * default, so a fresh instance, as returned by defaultConfiguration, is complete without any
 * input.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.cybenix.semspect.server.core.SemspectPaths;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.ConfigurationBase;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Configuration extends ConfigurationBase implements DataTransferObject {
  /**
   * Defaults to 2; as a primitive it can never hold null.
   */
  private long version = 2L;
  private Settings settings = new Settings();
  private LicenseConfiguration license = new LicenseConfiguration();
  private List<Database> databases = new ArrayList<>();

  public static Configuration defaultConfiguration() {
    return new Configuration();
  }

  /**
   * Package-private helper used by SchemaConfiguration.getFile to turn a file name into a path
   * through SemspectPaths.resolveDataFile.
   */
  static Path resolvePathInSemspectDataDirectory(final String fileName) {
    return SemspectPaths.resolveDataFile(fileName);
  }

  public long getVersion() {
    return version;
  }

  /**
   * A JSON null version makes deserialization fail instead of leaving the default in place.
   */
  @JsonSetter(nulls = Nulls.FAIL)
  public Configuration setVersion(long version) {
    this.version = version;
    return this;
  }

  public LicenseConfiguration getLicense() {
    return license;
  }

  /**
   * Nulls.SKIP here and on the next two setters means a JSON null keeps the default object already
   * in the field.
   */
  @JsonSetter(nulls = Nulls.SKIP)
  public Configuration setLicense(LicenseConfiguration license) {
    this.license = license;
    return this;
  }

  public List<Database> getDatabases() {
    return databases;
  }

  @JsonSetter(nulls = Nulls.SKIP)
  public Configuration setDatabases(List<Database> databases) {
    this.databases = databases;
    return this;
  }

  public Settings getSettings() {
    return settings;
  }

  @JsonSetter(nulls = Nulls.SKIP)
  public Configuration setSettings(Settings settings) {
    this.settings = settings;
    return this;
  }

  /**
   * Equality and hash code use version, license and databases.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Configuration configuration = (Configuration) o;
    return version == configuration.version &&
        Objects.equals(license, configuration.license) &&
        Objects.equals(databases, configuration.databases);
  }

  @Override
  public int hashCode() {
    return Objects.hash(version, license, databases);
  }
}
