package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;

/**
 * Marks actions that produce an expansion options DTO.
 */
public interface ExpansionOptionsAction extends Action<ExpansionOptionsDTO> {
}
