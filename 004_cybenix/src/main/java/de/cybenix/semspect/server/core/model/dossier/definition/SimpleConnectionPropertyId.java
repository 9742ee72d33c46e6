/*
 * The basic connection id, holding a key and an image URL that may be null. Equality and hash
 * depend only on the key, and findModel maps the key to a dossier through a relation id.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;
import de.cybenix.semspect.server.core.model.ModelFactory;

import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;

public class SimpleConnectionPropertyId
    implements ConnectionDossierPropertyId, Keyed {

    private final Identifier propertyKey;
    private final String     imageUrl;

    public SimpleConnectionPropertyId( Identifier propertyKey, String imageUrl ) {
        this.propertyKey = propertyKey;
        this.imageUrl = imageUrl;
    }

    @Override
    public Identifier getIdentifier() { return propertyKey; }

    @Override
    public boolean equals( Object object ) {
        if ( this == object ) { return true; }
        // Accepts any ConnectionDossierPropertyId, including rewritten ones, so a plain id and a
        // rewritten id with the same key are equal both ways round.
        if ( object instanceof ConnectionDossierPropertyId id ) {
            return Objects.equals( propertyKey, id.getIdentifier() );
        }
        return false;
    }

    /**
     * Hashes only the key, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() { return Objects.hash( propertyKey ); }

    @Override
    public String toString() {
        return new StringJoiner( ", ", SimpleConnectionPropertyId.class.getSimpleName() + "[", "]" )
            .add( "id=" + propertyKey )
            .add( "imageUrl=" + imageUrl )
            .toString();
    }

    @Override
    public String getImageUrl() { return imageUrl; }

    /**
     * Empty when no relation id can be made from the key; otherwise the relation id is turned into
     * its dossier.
     */
    @Override
    public Optional<Dossier> findModel() { return ModelFactory.relationIdOf( propertyKey ).map( ModelFactory::dossierOf ); }

}
