/*
 * Wraps a single backend version string as a transfer object, with value-based equality and a
 * readable text form.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.Objects;

public class BackendVersionDTO implements DataTransferObject {

    private String backendVersion;

    /**
     * Leaves the version null until setBackendVersion is called.
     */
    public BackendVersionDTO() { }

    public String getBackendVersion() {
        return backendVersion;
    }

    /**
     * Returns this, so creation and assignment fit in one expression.
     */
    public BackendVersionDTO setBackendVersion(String backendVersion) {
        this.backendVersion = backendVersion;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BackendVersionDTO that = (BackendVersionDTO) o;
        // Compares by version string only, with two null versions counting as equal; hashCode uses
        // the same field, so the two stay consistent.
        return Objects.equals(backendVersion, that.backendVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(backendVersion);
    }

    @Override
    public String toString() {
        return "BackendVersionDTO{" +
                "backendVersion='" + backendVersion + '\'' +
                '}';
    }
}
