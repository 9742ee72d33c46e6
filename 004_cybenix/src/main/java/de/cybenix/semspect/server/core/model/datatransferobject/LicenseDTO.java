/*
 * Mutable bean sent to the client about the license. It holds a map of claim names to values, a
 * message and a flag telling whether a session is required. Equality and hash cover all three.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * The active license as shown to the client: the token's claims and a message on which license was
 * selected.
 */
public class LicenseDTO implements DataTransferObject {

    /**
     * The map reference passed to the setter is stored and returned as is, so anyone holding it
     * sees later changes.
     */
    private Map<String, String> licenseInfo;
    private String message;
    /**
     * A primitive boolean, so it stays false until setSessionRequired(true) is called.
     */
    private boolean sessionRequired;

    public Map<String, String> getLicenseInfo() {
        return licenseInfo;
    }

    public void setLicenseInfo(final Map<String, String> licenseInfo) {
        this.licenseInfo = licenseInfo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public boolean isSessionRequired() {
        return sessionRequired;
    }

    public void setSessionRequired(final boolean sessionRequired) {
        this.sessionRequired = sessionRequired;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LicenseDTO that = (LicenseDTO) o;
        // Map equality compares entries and ignores iteration order, so two DTOs built from
        // differently ordered maps with the same claims are equal.
        return sessionRequired == that.sessionRequired && Objects.equals(licenseInfo, that.licenseInfo)
                && Objects.equals(message, that.message);
    }

    @Override
    public int hashCode() {
        return Objects.hash(licenseInfo, message, sessionRequired);
    }

    @Override
    public String toString() {
        // Prints every claim in the map in full, together with the message and the flag.
        return new StringJoiner(", ", LicenseDTO.class.getSimpleName() + "[", "]")
                .add("licenseInfo=" + licenseInfo)
                .add("message='" + message + "'")
                .add("sessionRequired=" + sessionRequired)
                .toString();
    }
}
