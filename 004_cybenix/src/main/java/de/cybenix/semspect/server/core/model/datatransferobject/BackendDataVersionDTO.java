/*
 * Wraps a single backend data version string as a transfer object, with value-based equality and a
 * readable text form.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.Objects;

public class BackendDataVersionDTO implements DataTransferObject {

    /**
     * Public as well as reachable through the getter, so callers can also write it directly.
     */
    public String backendDataVersion;

    public String getBackendDataVersion() {
        return backendDataVersion;
    }

    /**
     * Returns this, so the value can be set in the same expression that creates the object.
     */
    public BackendDataVersionDTO setBackendDataVersion(String backendDataVersion) {
        this.backendDataVersion = backendDataVersion;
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
        BackendDataVersionDTO that = (BackendDataVersionDTO) o;
        // Equal exactly when the version strings are equal; Objects.equals counts two null
        // versions as equal.
        return Objects.equals(getBackendDataVersion(), that.getBackendDataVersion());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getBackendDataVersion());
    }

    @Override
    public String toString() {
        return "BackendDataVersionDTO{" +
                "backendDataVersion='" + backendDataVersion + '\'' +
                '}';
    }
}
