/*
 * Combines several dossier properties into one property whose identifier is built from the
 * identifiers of its members.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.Set;
import java.util.stream.Collectors;

public class MultiDossierProperty
    implements DossierProperty {

    private final Set<DossierProperty> properties;

    /**
     * Keeps the caller's set itself, so later changes to that set change the identifier.
     */
    public MultiDossierProperty( Set<DossierProperty> properties ) {this.properties = properties;}

    public Set<DossierProperty> getProperties() { return properties; }

    @Override
    public Identifier getIdentifier() {
        // Recomputed on each call in the set's iteration order. For example, members with keys a
        // and b give "MultiDossierProperty::a:b", and a different order would give a different
        // key.
        return ModelFactory.identifierOf( "MultiDossierProperty::"
                + getProperties()
                .stream()
                .map( Keyed::getIdentifier )
                .map( Identifier::asString )
                .collect( Collectors.joining( ":" ) ) );
    }

    @Override
    public <O> O accept( DossierPropertyVisitor<O> visitor ) { return visitor.visitMulti( this ); }
}
