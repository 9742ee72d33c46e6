/*
 * A visitor that maps a dossier property to the underlying property whose attribute type can be
 * looked up. Plain object properties resolve to themselves. Connection and rewritten-connection
 * ids resolve through the builder's setProperty mapping. Built-in and multi properties resolve to
 * empty.
 */
package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.model.Visitable;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.EmptyProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectIdProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectLabelProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectPredecessorCountProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.RewrittenConnectionPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.TypeProperty;

import java.util.Optional;

class PropertyIdResolver implements DossierPropertyVisitor<Optional<DossierProperty>> {
    final ConnectionDossierBuilder builder;

    PropertyIdResolver(ConnectionDossierBuilder builder) {
        this.builder = builder;
    }

    /**
     * The entry point; accept dispatches to the resolve method matching the property's concrete
     * kind.
     */
    @Override
    public Optional<DossierProperty> resolveProperty(DossierProperty rawProperty) {
        return rawProperty.accept(this);
    }

    @Override
    public Optional<DossierProperty> resolveEmptyProperty(EmptyProperty rawProperty) {
        // Built-in columns such as this one have no attribute of their own, so no type lookup
        // follows for them.
        return Optional.empty();
    }

    @Override
    public Optional<DossierProperty> resolveObjectIdProperty(ObjectIdProperty rawProperty) {
        return Optional.empty();
    }

    @Override
    public Optional<DossierProperty> resolveObjectPredecessorCountProperty(ObjectPredecessorCountProperty rawProperty) {
        return Optional.empty();
    }

    @Override
    public Optional<DossierProperty> resolveTypeProperty(TypeProperty rawProperty) {
        return Optional.empty();
    }

    @Override
    public Optional<DossierProperty> resolveObjectLabelProperty(ObjectLabelProperty rawProperty) {
        return Optional.empty();
    }

    @Override
    public Optional<DossierProperty> resolveObjectProperty(Visitable rawProperty) {
        // A Visitable is already an attribute property and is returned unchanged.
        return Optional.of(rawProperty);
    }

    @Override
    public Optional<DossierProperty> resolveConnectionProperty(ConnectionDossierPropertyId rawProperty) {
        // Optional.of throws NullPointerException if the builder returns null. Resolution goes one
        // level only: with the mapping set by ConnectionDossierFactory, LEFT_OBJECT_LABEL yields
        // OBJECT_LABEL, and that result is not visited again.
        return Optional.of(builder.getProperty(rawProperty));
    }

    @Override
    public Optional<DossierProperty> resolveFieldProperty(RewrittenConnectionPropertyId ptr) {
        // The pointer is passed to getProperty, so it is looked up in the same map as connection
        // ids and needs its own setProperty entry.
        return Optional.of(builder.getProperty(ptr));
    }

    @Override
    public Optional<DossierProperty> resolveMultiProperty(MultiDossierProperty mLabel) {
        // A multi property is not split into its parts, so it yields no type.
        return Optional.empty();
    }
}
