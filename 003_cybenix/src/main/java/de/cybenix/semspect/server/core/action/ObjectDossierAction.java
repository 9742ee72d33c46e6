package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.SemspectObjectDossierDTO;

/**
 * Marks actions that return the dossier DTO of a single object.
 */
public interface ObjectDossierAction
		extends Action<SemspectObjectDossierDTO> {
}
