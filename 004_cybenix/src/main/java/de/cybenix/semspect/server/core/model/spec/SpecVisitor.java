package de.cybenix.semspect.server.core.model.spec;

/**
 * One method per kind of dossier spec; E is what every visit returns.
 */
public interface SpecVisitor<E> {

    E visit(SingleSpec spec);

    E visit(ListSpec spec);

    E visit(DossierSpec<?> spec);
}
