/*
 * Value representation tied to one undefinable key and a value type; the generic parameter lets
 * callers keep the concrete key type returned by getDefinition.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

import java.util.Objects;

public class DefinedValue<T extends UndefinableKey> implements DefinedValueRepresentation {

    private final DossierValueType valueType;
    private final T definition;

    public DefinedValue(DossierValueType valueType, T definition) {
        this.valueType = valueType;
        this.definition = definition;
    }

    @Override
    public DossierValueType getValueType() {
        return valueType;
    }

    @Override
    public T getDefinition() {
        return definition;
    }

    @Override
    public <K> K accept(ValueRepresentationVisitor<K> visitor) {
        return visitor.visitDefinedValueRepresentation(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // getClass comparison means subclasses never equal this class.
        if (o == null || getClass() != o.getClass())
            return false;
        DefinedValue<?> that = (DefinedValue<?>) o;
        // Value types are compared by reference, keys with Objects.equals, so two null keys are
        // equal.
        return getValueType() == that.getValueType() && Objects.equals(definition, that.definition);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getValueType(), definition);
    }
}
