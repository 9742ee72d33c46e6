package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ConnectionDetailsDTO;

/**
 * @see ConnectionDetailsActionImpl
 */
public interface ConnectionDetailsAction extends Action<ConnectionDetailsDTO> {
}
