/*
 * A DTO provider type for connection details of a dossier request.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionDetailsDTO;

public interface ConnectionDetailsAction extends DtoProvider<ConnectionDetailsDTO> {
}
