/*
 * Carries one backend data version string, and equality, hash code and toString are all based on
 * that one field. The setter returns the instance, so calls can be chained.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;

public class InitAnswerDTO implements DataTransferObject {

    private String backendDataVersion;

    public String getBackendDataVersion() {
        return backendDataVersion;
    }

    public InitAnswerDTO setBackendDataVersion(String backendDataVersion) {
        this.backendDataVersion = backendDataVersion;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Because getClass is compared, an instance of a subclass never equals an InitAnswerDTO,
        // even with the same version. Two null versions count as equal through Objects.equals.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        InitAnswerDTO that = (InitAnswerDTO) o;
        return Objects.equals(backendDataVersion, that.backendDataVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(backendDataVersion);
    }

    @Override
    public String toString() {
        return "InitAnswerDTO{" +
                "backendDataVersion='" + backendDataVersion + '\'' +
                '}';
    }
}
