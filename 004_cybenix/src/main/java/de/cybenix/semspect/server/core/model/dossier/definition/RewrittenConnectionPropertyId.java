/*
 * A connection id that also records which part of a connection it targets and another dossier
 * property. Its identity comes from the key alone, through SimpleConnectionPropertyId's equals and
 * hashCode, so target and rewritten property never affect equality. It has its own visitor entry
 * and never resolves a dossier.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.Keyed;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Optional;

/**
 * The suppression covers the new fields that equals ignores; a rewritten id equals a plain id with
 * the same key.
 */
@SuppressFBWarnings("EQ_DOESNT_OVERRIDE_EQUALS")
public class RewrittenConnectionPropertyId
    extends SimpleConnectionPropertyId
    implements ConnectionDossierPropertyId, Keyed {

    private final ConnectionDossierPropertyId.Target target;
    private final DossierProperty rewrittenProperty;

    public RewrittenConnectionPropertyId( Identifier propertyKey, ConnectionDossierPropertyId.Target target,
                                          DossierProperty rewrittenProperty, String imageUrl ) {
        super( propertyKey, imageUrl );
        this.target = target;
        this.rewrittenProperty = rewrittenProperty;
    }

    /**
     * isRelation reads this, and a target of RELATION makes that check return false.
     */
    public ConnectionDossierPropertyId.Target getTargetKind() { return target; }

    public DossierProperty getRewrittenProperty() { return rewrittenProperty; }

    /**
     * Overrides the interface default so that visitors receive visitRewritten instead of
     * visitConnectionId.
     */
    @Override
    public <O> O accept( DossierPropertyVisitor<O> visitor ) { return visitor.visitRewritten( this ); }

    /**
     * Always empty, unlike the parent, which looks up a dossier from the key.
     */
    @Override
    public Optional<Dossier> findModel() { return Optional.empty(); }

    @Override
    public String toString() {
        return "ConnectionDossierPropertyIdRewritten{" +
                "id = " + getIdentifier() +
                ", target=" + target +
                ", rewrittenProperty=" + rewrittenProperty +
                ", imageUrl=" + getImageUrl() +
                '}';
    }

}
