/*
 * Carries a backend version string with value semantics: equality and hash code depend only on
 * backendVersion, so two instances holding the same string, or both holding null, are equal.
 */
package de.cybenix.utils.neo4j.filedownloader.commons;

import java.util.Objects;

public class VersionDTO {
    private String backendVersion;

    public String getBackendVersion() {
        return backendVersion;
    }

    public VersionDTO setBackendVersion(String backendVersion) {
        this.backendVersion = backendVersion;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class comparison rather than instanceof keeps equality symmetric when a
        // subclass instance is compared.
        if (o == null || getClass() != o.getClass()) return false;
        VersionDTO that = (VersionDTO) o;
        return Objects.equals(getBackendVersion(), that.getBackendVersion());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getBackendVersion());
    }

    @Override
    public String toString() {
        return "VersionDTO{" +
                "backendVersion='" + backendVersion + '\'' +
                '}';
    }
}
