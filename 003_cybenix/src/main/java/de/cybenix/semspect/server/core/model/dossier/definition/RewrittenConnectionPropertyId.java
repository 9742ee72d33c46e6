/*
 * Connection property that also records a side and the property it was rewritten from. Equality
 * and hashing are inherited and use only the identifier, so target and rewritten property do not
 * affect them; the annotation silences the matching SpotBugs warning.
 */
package de.cybenix.semspect.server.core.model.dossier.definition;

import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

@SuppressFBWarnings("EQ_DOESNT_OVERRIDE_EQUALS")
public class RewrittenConnectionPropertyId extends ConnectionPropertyId implements ConnectionDossierPropertyId,
                                                                                   Identifiable {
    private final Target target;
    private final DossierProperty rewrittenProperty;

    public RewrittenConnectionPropertyId(Identifier propertyId, Target target, DossierProperty rewrittenProperty) {
        super(propertyId);
        this.target = target;
        this.rewrittenProperty = rewrittenProperty;
    }

    public Target getTarget() {
        return target;
    }

    public DossierProperty getRewrittenProperty() {
        return rewrittenProperty;
    }

    @Override
    public <O> O accept(DossierPropertyVisitor<O> visitor) {
        // Overrides the inherited default so visitors can tell rewritten ids from plain ones.
        return visitor.visitRewrittenConnectionPropertyId(this);
    }

    @Override
    public String toString() {
        return "ConnectionDossierPropertyIdRewritten{" + "id = " + getId() + ", target=" + target + ", rewrittenProperty=" + rewrittenProperty + '}';
    }
}
