/*
 * Gives dossier properties equality by identifier: two properties are equal when their identifiers
 * are equal, and the hash is derived from that identifier alone.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import java.util.Objects;

public abstract class AbstractDossierProperty
    implements DossierProperty {

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) { return true; }
        // Any DossierProperty with the same identifier counts as equal, including classes that do
        // not extend this one.
        if ( o instanceof DossierProperty other ) {
            return Objects.equals( getIdentifier(), other.getIdentifier() );
        }
        return false;
    }

    @Override
    public int hashCode() { return Objects.hashCode( getIdentifier() ); }

}
