package de.cybenix.semspect.server.core.dossier.cache;

import de.cybenix.semspect.server.core.impl.Cache;
import de.cybenix.semspect.server.core.registry.LabelFormatter;
import de.cybenix.semspect.server.core.registry.ObjectRepository;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId.Target;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;

/**
 * A property repository and label formatter that also records, for each virtual connection
 * property, which side of a relation it reads and which underlying property supplies its value.
 */
public interface ConnectionDossierBuilder extends Cache, ObjectRepository<DossierProperty>, LabelFormatter<DossierProperty> {
    /**
     * See, whether a given virtual property refers to the left object, right object or relation
     */
    Target getTarget(ConnectionDossierPropertyId conId);

    /**
     * Set, whether a given virtual property refers to the left object, right object or relation
     */
    void setTarget(ConnectionDossierPropertyId conId, Target target);

    /**
     * Find the property that this virtual property refers to
     */
    DossierProperty getProperty(ConnectionDossierPropertyId conId);

    /**
     * Set the property that this virtual property refers to
     */
    void setProperty(ConnectionDossierPropertyId conId, DossierProperty property);
}
