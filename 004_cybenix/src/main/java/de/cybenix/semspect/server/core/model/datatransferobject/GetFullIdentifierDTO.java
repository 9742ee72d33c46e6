/*
 * Wraps one resolved identifier string; equality and the hash depend only on that value, and two
 * null values compare equal.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.Objects;

public class GetFullIdentifierDTO implements DataTransferObject {

    private String resolvedValue;

    /**
     * Package-private no-argument constructor; it leaves resolvedValue null until setResolvedValue
     * is called.
     */
    GetFullIdentifierDTO() {

    }

    public GetFullIdentifierDTO(String resolvedValue) {
        this.resolvedValue = resolvedValue;
    }

    public String getResolvedValue() {
        return resolvedValue;
    }

    /**
     * Returns void, so unlike the other setters in this package it cannot be chained.
     */
    public void setResolvedValue(String resolvedValue) {
        this.resolvedValue = resolvedValue;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) return false;
        GetFullIdentifierDTO dto = (GetFullIdentifierDTO) o;
        return Objects.equals(resolvedValue, dto.resolvedValue);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(resolvedValue);
    }

}
