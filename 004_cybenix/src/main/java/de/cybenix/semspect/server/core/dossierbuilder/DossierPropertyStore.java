/*
 * Registry and labeler for dossier properties that also records, for each connection property id,
 * a target kind and the dossier property it stands for. ConnectionDossierBuilder writes both when
 * it registers an id, and PropertyResolver reads the value back.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.component.Marker;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.registry.Labeler;
import de.cybenix.semspect.server.core.registry.Registry;

public interface DossierPropertyStore extends Marker, Registry<DossierProperty>, Labeler<DossierProperty> {

    ConnectionDossierPropertyId.Target getTarget(ConnectionDossierPropertyId id);
    void setTarget(ConnectionDossierPropertyId id, ConnectionDossierPropertyId.Target target);

    DossierProperty getValue(ConnectionDossierPropertyId id);
    void setValue(ConnectionDossierPropertyId id, DossierProperty dossier);
}
