package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

import java.util.Objects;

/**
 * The type parameter lets getSingleValue return the concrete value type to callers who know it.
 */
public class SingleValueDefinitionImpl<T extends UndefinableDefinition>
    implements SingleValueDefinition {

    private final DossierValueType valueType;
    private final T                value;

    public SingleValueDefinitionImpl( DossierValueType valueType, T value ) {
        this.valueType = valueType;
        this.value = value;
    }

    @Override
    public DossierValueType getValueType() { return valueType; }

    @Override
    public T getSingleValue() { return value; }

    /**
     * Uses K because T is already the class's type parameter.
     */
    @Override
    public <K> K accept( DossierValueVisitor<K> visitor ) { return visitor.visitSingle( this ); }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) { return true; }
        // Requires the exact same class, so a subclass never equals a plain instance.
        if ( o == null || getClass() != o.getClass() ) { return false; }

        // The cast is raw and the type argument is erased, so only the value types and the stored
        // values decide equality.
        SingleValueDefinitionImpl other = (SingleValueDefinitionImpl) o;
        return getValueType() == other.getValueType()
                && Objects.equals( value, other.value );
    }

    @Override
    public int hashCode() { return Objects.hash( getValueType(), value ); }

}
