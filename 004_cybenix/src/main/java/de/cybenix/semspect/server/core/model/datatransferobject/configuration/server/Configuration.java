/*
 * Top-level server configuration read from JSON: a version number, a Settings block with roles,
 * users and feature flags, and a LicenseConfiguration. A new instance is fully populated with
 * defaults, and the setters' null handling keeps them in place: an explicit null for settings or
 * license is skipped, while a null version stops deserialization.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.SourcedConfiguration;

import java.nio.file.Path;
import java.util.Objects;

public class Configuration extends SourcedConfiguration implements DataTransferObject {

    /**
     * Stays 2 when the input has no version field.
     */
    private long version = 2L;

    private Settings settings = new Settings();

    private LicenseConfiguration license = new LicenseConfiguration();

    public Configuration() {
    }

    public static Configuration defaultConfiguration() {
        return new Configuration();
    }

    /**
     * Delegates to CoreSettings.dataFile; being package-private, only classes in this package can
     * call it.
     */
    static Path resolvePathInSemspectDataDirectory(String filename) {
        return CoreSettings.dataFile(filename);
    }

    public long getVersion() {
        return version;
    }

    @JsonSetter(nulls = Nulls.FAIL)
    public Configuration setVersion(long version) {
        this.version = version;
        return this;
    }

    public LicenseConfiguration getLicense() {
        return license;
    }

    @JsonSetter(nulls = Nulls.SKIP)
    public Configuration setLicense(LicenseConfiguration license) {
        this.license = license;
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
     * Equality looks only at version and license; settings and the inherited source path take no
     * part, so two configurations with different roles or users compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Configuration configuration = (Configuration) o;
        return version == configuration.version &&
               Objects.equals(license, configuration.license);
    }

    @Override
    public int hashCode() {
        return Objects.hash(version, license);
    }
}
