/*
 * Defines a column that holds several value definitions under one value type. Two instances are
 * equal when both the type and the set contents match, and the hash is consistent with that.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.model.dossier.DossierValueType;

import java.util.Objects;
import java.util.Set;

public class MultiValueDefinition
    implements DossierValueDefinition {

    private final DossierValueType          valueType;
    private final Set<UndefinableDefinition> values;

    public MultiValueDefinition( DossierValueType valueType, Set<UndefinableDefinition> values ) {
        // A set with fewer than two values throws ServerError. For example, a set of one value is
        // rejected, while two distinct values are accepted.
        if ( values.size() < 2 ) {
            throw new ServerError();
        }
        this.valueType = valueType;
        // Stores the caller's set, not a copy, so equality and hash follow any later change to it.
        this.values = values;
    }

    public Set<UndefinableDefinition> getValues() { return values; }

    @Override
    public DossierValueType getValueType() { return valueType; }

    @Override
    public <T> T accept( DossierValueVisitor<T> visitor ) { return visitor.visitMulti( this ); }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) { return true; }
        // Requires the exact same class, so an instance of a subclass never equals a plain
        // instance.
        if ( o == null || getClass() != o.getClass() ) { return false; }

        MultiValueDefinition other = (MultiValueDefinition) o;
        return getValueType() == other.getValueType()
                && Objects.equals( getValues(), other.getValues() );
    }

    @Override
    public int hashCode() { return Objects.hash( getValueType(), getValues() ); }

}
