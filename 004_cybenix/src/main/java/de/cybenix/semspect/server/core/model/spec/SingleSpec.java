package de.cybenix.semspect.server.core.model.spec;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;

/**
 * A dossier spec whose objects are described by one property.
 */
public interface SingleSpec extends DossierSpec<DossierProperty> {

    @Override
    default <E> E accept(SpecVisitor<E> visitor) {
        return visitor.visit(this);
    }
}
