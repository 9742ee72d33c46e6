/*
 * Visitor that maps a dossier property to the property whose attribute type describes it. A
 * Dossier resolves to itself, and connection and rewritten connection ids resolve to the value
 * recorded in the store. Every other kind resolves to empty. DossierColumns.resolveValueType runs
 * it before asking AttributeTypes for a type, so an empty result leaves a column untyped.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.model.Dossier;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.EmptyDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.MultiDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectIdDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectLabelDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectPredecessorCountDossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.RewrittenConnectionPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.TypeDossierProperty;

import java.util.Optional;

/**
 * Resolves dossier values and connection properties to the property they refer to.
 * <p>
 * All other property types resolve to nothing.
 */
class PropertyResolver implements DossierPropertyVisitor<Optional<DossierProperty>> {

    /**
     * Read only for connection and rewritten ids.
     */
    final DossierPropertyStore store;

    PropertyResolver(DossierPropertyStore store) {
        this.store = store;
    }

    /**
     * Resolves the property.
     *
     * @param p the property to resolve
     * @return the referenced property. An empty value means no property was found.
     */
    @Override
    public Optional<DossierProperty> visitProperty(DossierProperty p) {
        // Dispatches to the visit method that matches the property's concrete kind.
        return p.accept(this);
    }

    @Override
    public Optional<DossierProperty> visitEmpty(EmptyDossierProperty property) {
        return Optional.empty();
    }

    @Override
    public Optional<DossierProperty> visitObjectId(ObjectIdDossierProperty property) {
        return Optional.empty();
    }

    @Override
    public Optional<DossierProperty> visitPredecessorCount(ObjectPredecessorCountDossierProperty property) {
        return Optional.empty();
    }

    @Override
    public Optional<DossierProperty> visitType(TypeDossierProperty property) {
        return Optional.empty();
    }

    @Override
    public Optional<DossierProperty> visitObjectLabel(ObjectLabelDossierProperty property) {
        return Optional.empty();
    }

    @Override
    public Optional<DossierProperty> visitModel(Dossier value) {
        return Optional.of(value);
    }

    @Override
    public Optional<DossierProperty> visitConnectionId(ConnectionDossierPropertyId id) {
        // ConnectionDossierBuilder sets this value when it registers the id; Optional.of throws
        // NullPointerException if the store returns null.
        return Optional.of(store.getValue(id));
    }

    @Override
    public Optional<DossierProperty> visitRewritten(RewrittenConnectionPropertyId id) {
        // Passed to the same getValue, so a rewritten id is looked up like any other connection
        // id.
        return Optional.of(store.getValue(id));
    }

    @Override
    public Optional<DossierProperty> visitMulti(MultiDossierProperty multi) {
        // Multi properties resolve to empty, so their columns get no attribute type.
        return Optional.empty();
    }
}
