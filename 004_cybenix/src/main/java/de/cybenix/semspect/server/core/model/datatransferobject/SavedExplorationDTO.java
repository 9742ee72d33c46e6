/*
 * Adds a disabled flag and an error message to the tree state inherited from
 * ElementWithTreeStateNodeDTO, keeping the fluent setter style of that base. Equality and the text
 * form combine these two fields with the inherited ones.
 */
package de.cybenix.semspect.server.core.model.datatransferobject;

import java.util.Objects;
import java.util.StringJoiner;

/**
 * A saved exploration: a tree state with a disabled flag and an optional error message.
 */
public class SavedExplorationDTO extends ElementWithTreeStateNodeDTO<SavedExplorationDTO> implements DataTransferObject {

    /**
     * whether this object is disabled
     */
    private boolean disabled;

    /**
     * An error message, if present
     */
    private String errorMessage;

    public boolean isDisabled() {
        return disabled;
    }

    public SavedExplorationDTO setDisabled(final boolean disabled) {
        this.disabled = disabled;
        // Returning self() keeps a chain of calls typed as SavedExplorationDTO.
        return self();
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public SavedExplorationDTO setErrorMessage(final String errorMessage) {
        this.errorMessage = errorMessage;
        return self();
    }

    @Override
    protected SavedExplorationDTO self() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The inherited state is compared first, then the flag and the null-safe message.
        if (!super.equals(o)) return false;
        SavedExplorationDTO that = (SavedExplorationDTO) o;
        return disabled == that.disabled && Objects.equals(errorMessage, that.errorMessage);
    }

    @Override
    public int hashCode() {
        // Hashes the same inputs equals compares, so equal objects share a hash.
        return Objects.hash(super.hashCode(), disabled, errorMessage);
    }

    @Override
    public String toString() {
        // Reads the state, id, label and description through inherited getters, since those values
        // are not declared in this class.
        return new StringJoiner(", ", SavedExplorationDTO.class.getSimpleName() + "[", "]")
                .add("disabled=" + disabled)
                .add("errorMessage='" + errorMessage + "'")
                .add("state=" + getState())
                .add("id='" + getId() + "'")
                .add("label='" + getLabel() + "'")
                .add("description='" + getDescription() + "'")
                .toString();
    }
}
