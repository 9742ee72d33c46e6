/*
 * Action type whose result is a single object's dossier DTO.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.SemspectObjectDossierDTO;

public interface ObjectDossierAction extends Action<SemspectObjectDossierDTO> {
}
