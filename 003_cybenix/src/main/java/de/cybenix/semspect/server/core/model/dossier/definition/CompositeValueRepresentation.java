/*
 * Value representation built from two or more undefinable keys sharing one value type. It takes
 * part in ValueRepresentationVisitor dispatch, and equality and hashing use both the value type
 * and the key set.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.exception.UnexpectedStateException;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

import java.util.Objects;
import java.util.Set;

public class CompositeValueRepresentation implements ValueRepresentation {

    private final DossierValueType valueType;
    /**
     * The caller's set is stored as is; changing it afterwards changes equals and hashCode.
     */
    private final Set<UndefinableKey> definitions;

    public CompositeValueRepresentation(DossierValueType valueType, Set<UndefinableKey> definitions) {
        // Fewer than two keys, including an empty set, throw UnexpectedStateException.
        if (definitions.size() < 2) {
            throw new UnexpectedStateException();
        }
        this.valueType = valueType;
        this.definitions = definitions;
    }

    public Set<UndefinableKey> getDefinitions() {
        return definitions;
    }

    @Override
    public DossierValueType getValueType() {
        return valueType;
    }

    @Override
    public <T> T accept(ValueRepresentationVisitor<T> visitor) {
        return visitor.visitCompositeValueRepresentation(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass comparison means a subclass instance never equals this class.
        if (o == null || getClass() != o.getClass())
            return false;
        CompositeValueRepresentation that = (CompositeValueRepresentation) o;
        // Value types are compared by reference.
        return getValueType() == that.getValueType() && Objects.equals(getDefinitions(), that.getDefinitions());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getValueType(), getDefinitions());
    }
}
