/*
 * Turns a dossier spec built by ViewFactory into the property that ObjectPropertyResolver returns
 * for an object label: a ListSpec becomes a MultiDossierProperty over its labels, and a SingleSpec
 * hands back its labels property as it is.
 */
package de.cybenix.semspect.server.core.support;

import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.model.spec.ListSpec;
import de.cybenix.semspect.server.core.model.spec.SingleSpec;
import de.cybenix.semspect.server.core.model.spec.SpecVisitor;

import java.util.HashSet;

class ValueResolver implements SpecVisitor<DossierProperty> {
    final ObjectPropertyResolver resolver;

    ValueResolver(ObjectPropertyResolver resolver) {
        this.resolver = resolver;
    }

    @Override
    public DossierProperty visit(DossierSpec<?> spec) {
        return spec.accept(this);
    }

    @Override
    public DossierProperty visit(ListSpec list) {
        // Copying the labels into a HashSet drops their order and merges duplicates.
        return new MultiDossierProperty(new HashSet<>(list.getLabels()));
    }

    @Override
    public DossierProperty visit(SingleSpec single) {
        return single.getLabels();
    }
}
