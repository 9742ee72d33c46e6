/*
 * Holds an error name and its message as an immutable pair that becomes the "errors" entry of a
 * response body.
 */
package de.cybenix.semspect.server.core.request;

import de.cybenix.semspect.server.core.model.datatransferobject.DataTransferObject;

import java.util.Objects;

public class Errors implements DataTransferObject {
    private final String error;
    private final String message;

    public Errors(String error, String message) {
        this.error = error;
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same class, so a subclass instance never equals an Errors; both
        // fields compare null-safely.
        if (o == null || getClass() != o.getClass()) return false;
        Errors errors = (Errors) o;
        return Objects.equals(getError(), errors.getError()) &&
                Objects.equals(getMessage(), errors.getMessage());
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances always have equal
        // hashes.
        return Objects.hash(getError(), getMessage());
    }

    @Override
    public String toString() {
        return "Errors{" +
                "error='" + error + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
