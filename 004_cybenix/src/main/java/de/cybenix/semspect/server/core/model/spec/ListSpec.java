package de.cybenix.semspect.server.core.model.spec;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;

import java.util.Collection;

/**
 * A dossier spec whose objects are described by a list of properties.
 */
public interface ListSpec extends DossierSpec<Collection<DossierProperty>> {

    @Override
    default <E> E accept(SpecVisitor<E> visitor) {
        return visitor.visit(this);
    }
}
