/*
 * License and session timing settings. The license file name is kept as given and resolved against
 * the configuration directory on each read, and the two minute values are bound to hyphenated JSON
 * keys. Each setter rejects a JSON null, so every field either keeps its default or gets a
 * non-null value.
 */
package de.cybenix.semspect.server.core.model.datatransferobject.configuration.server;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.nio.file.Path;
import java.util.Objects;

public class LicenseConfiguration implements DataTransferObject {
    /**
     * Relative name; with the default, getFile returns the configuration directory joined with
     * this name.
     */
    private String file = "semspect.lic";
    @JsonIgnore
    private Integer initialKeepAlive = 1;

    @JsonProperty("session-keep-alive-minutes")
    private Integer sessionKeepAliveMinutes = 15;

    @JsonProperty("warn-before-session-expiration-minutes")
    private Integer warnBeforeSessionExpirationMinutes = 3;

    /**
     * Resolution runs on every call against whatever CoreSettings.resolveConfigDirectory returns;
     * by Path.resolve, an absolute file value is returned as is and the directory is dropped.
     */
    public Path getFile() {
        return CoreSettings.resolveConfigDirectory().resolve(this.file);
    }

    @JsonSetter(nulls = Nulls.FAIL)
    public void setFile(String file) {
        this.file = file;
    }

    public Integer getInitialKeepAlive() {
        return this.initialKeepAlive;
    }

    @JsonSetter(nulls = Nulls.FAIL)
    public void setInitialKeepAlive(Integer initialKeepAlive) {
        this.initialKeepAlive = initialKeepAlive;
    }

    public Integer getSessionKeepAliveMinutes() {
        return this.sessionKeepAliveMinutes;
    }

    @JsonSetter(nulls = Nulls.FAIL)
    public void setSessionKeepAliveMinutes(Integer sessionKeepAliveMinutes) {
        this.sessionKeepAliveMinutes = sessionKeepAliveMinutes;
    }

    public Integer getWarnBeforeSessionExpirationMinutes() {
        return this.warnBeforeSessionExpirationMinutes;
    }

    @JsonSetter(nulls = Nulls.FAIL)
    public LicenseConfiguration setWarnBeforeSessionExpirationMinutes(Integer warnBeforeSessionExpirationMinutes) {
        this.warnBeforeSessionExpirationMinutes = warnBeforeSessionExpirationMinutes;
        return this;
    }

    /**
     * Compares the resolved file path plus the initial and session keep-alive values; the warning
     * minutes take no part.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LicenseConfiguration that = (LicenseConfiguration) o;
        return Objects.equals(getFile(), that.getFile()) &&
                Objects.equals(initialKeepAlive, that.initialKeepAlive) &&
                Objects.equals(sessionKeepAliveMinutes, that.sessionKeepAliveMinutes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(file, initialKeepAlive, sessionKeepAliveMinutes);
    }
}
